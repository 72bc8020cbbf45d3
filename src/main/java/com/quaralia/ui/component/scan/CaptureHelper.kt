/*
 * Decodes barcode content with HMS ScanUtil from Base64 text, bitmaps, local image files or
 * http(s) URLs, generates code bitmaps or JPEG data-URI strings, and opens scan pages through
 * PageRouter. The decode entry points share one pipeline: they obtain a Bitmap (downsampled for
 * files) and pass it to decodeQRCodeFromBitmap, which returns the first result's originalValue.
 * startScan sets the shared scanning flag and globalCallback just before navigating, and it
 * returns early while scanning is true, so whatever resets the flag decides when the next scan may
 * start.
 */
package com.quaralia.ui.component.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.webkit.URLUtil
import app.common.AppContext
import app.common.ConfigStore
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.ui.R
import com.google.gson.JsonObject
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import reactive.core.ApiRequest
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

object CaptureHelper {
    /**
     * Guards startScan against re-entry; within this object it is only ever set to true.
     */
    internal var scanning = false
    /**
     * Holds the callback from the most recent accepted startScan call, replacing any earlier one.
     */
    internal var globalCallback: ((String) -> Unit)? = null

    /**
     * Base64转Bitmap
     */
    @Suppress("SameParameterValue")
    private fun base64ToBitmap(base64Data: String): Bitmap {
        // Malformed input throws here; decodeQRCodeFromBase64 catches it and returns null.
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Bitmap转Base64（带前缀）
     * 获取的bitmap数据 , 将bitmap转为base64
     */
    @Suppress("SameParameterValue")
    private fun bitmapToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        var result = ""
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            // Encodes as JPEG at quality 100, and NO_WRAP keeps the payload on one line so it fits
            // in a data URI.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            baos.flush()
            baos.close()
            val bitmapBytes = baos.toByteArray()
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Recycles the caller's bitmap in every case, so the bitmap must not be used after
            // this call.
            bitmap.recycle()
            System.gc()
        }
        // If compression threw an IOException, result is still empty, so the prefix is returned
        // with no payload instead of null; null comes only from a null bitmap.
        return "data:image/jpeg;base64,$result"
    }

    /**
     * 二维码Base64解析
     */
    @Suppress("unused", "MemberVisibilityCanBePrivate")
    fun decodeQRCodeFromBase64(context: Context?, base64: String?): String? {
        // A null context, or a null or empty string, returns null before any decoding is
        // attempted.
        if (context == null || base64.isNullOrEmpty()) return null
        return try {
            val bitmap = base64ToBitmap(base64)
            val result = ScanUtil.decodeWithBitmap(
                context, bitmap, HmsScanAnalyzerOptions.Creator().create()
            )

            // Only the first detected code is returned, even when the image holds several; default
            // analyzer options place no limit on the format.
            if (result.isNotEmpty() && result[0] != null) {
                result[0].originalValue
            } else {
                null
            }
        } catch (e: Exception) {
            // Any failure, including bad Base64 or an undecodable image, is reported as null.
            e.printStackTrace()
            null
        }
    }

    /**
     * 从Bitmap解码二维码内容
     */
    @Suppress("SameParameterValue")
    fun decodeQRCodeFromBitmap(
        context: Context,
        bitmap: Bitmap?,
    ): String? {
        // A null bitmap, for example from a failed download or file decode, yields null; unlike
        // the Base64 variant, exceptions from ScanUtil propagate to the caller.
        if (bitmap == null) return null
        val result = com.huawei.hms.hmsscankit.ScanUtil.decodeWithBitmap(
            context,
            bitmap,
            HmsScanAnalyzerOptions.Creator().create()
        )
        
        return if (result.isNotEmpty() && result[0] != null) {
            result[0].originalValue
        } else {
            null
        }
    }
    
    /**
     * 解码路径或url处的图片，获取其中的二维码内容
     * @param context 上下文
     * @param path 图片路径或URL地址
     */
    fun decodeQRCodeFromPath(context: Context, path: String?): ApiRequest<String> {
        // A null or empty path returns ApiRequest.empty() without doing any I/O.
        if (path.isNullOrEmpty()) return ApiRequest.empty()
        return ApiRequest.just(path)
                // 先根据url或者path 获取bitmap , 图片原始信息
                .map {
                    if(URLUtil.isHttpsUrl(path) || URLUtil.isHttpUrl(path)){
                        // The connect timeout is 5000 ms; use closes the response stream once
                        // decodeStream has finished.
                        val conn = URL(it).openConnection()
                        conn.connectTimeout = 5000
                        val buffer = conn.getInputStream()
                        buffer.use { stream -> BitmapFactory.decodeStream(stream) }
                    } else {
                        val options = BitmapFactory.Options().apply {
                            // The first pass only fills outWidth and outHeight, without allocating
                            // pixels.
                            inJustDecodeBounds = true
                        }
                        BitmapFactory.decodeFile(path, options)
                        options.inJustDecodeBounds = false
                        // 计算缩放比
                        val sample = (options.outHeight / 200f).toInt()
                        options.inSampleSize = if (sample > 0) sample else 1

                        // The second pass decodes the downsampled bitmap, or null if the file
                        // cannot be decoded.
                        BitmapFactory.decodeFile(path, options)
                    }
                }
                .flatMap {
                    // 解析bitmap
                    val result = decodeQRCodeFromBitmap(context, it)
                    // A missing or empty result becomes an error, so subscribers see a failure
                    // rather than an empty string.
                    if(result.isNullOrEmpty()) {
                        ApiRequest.error(Exception("empty decoded"))
                    } else {
                        ApiRequest.just(result)
                    }
                }
    }
    /**
     * 同步解码
     * */
    fun decodeQRCodeFromPathSync(context: Context, path: String?):String?{
        // Blocks the caller for file or network I/O; on Android's main thread the URL branch
        // throws NetworkOnMainThreadException.
        if (path.isNullOrEmpty()) return null
        val bitmap =
            if(URLUtil.isHttpsUrl(path) || URLUtil.isHttpUrl(path)){
                val conn = URL(path).openConnection()
                conn.connectTimeout = 5000
                val buffer = conn.getInputStream()
                buffer.use { stream -> BitmapFactory.decodeStream(stream) }
            } else {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(path, options)
                options.inJustDecodeBounds = false
                // 计算缩放比
                val sample = (options.outHeight / 200f).toInt()
                options.inSampleSize = if (sample > 0) sample else 1

                BitmapFactory.decodeFile(path, options)
            }
        // Exceptions from URL opening or decoding propagate, because this path has no try.
        return decodeQRCodeFromBitmap(context, bitmap)
    }

    /**
     * 内容转二维码图片（Base64）
     * @param content 二维码内容
     */
    @Suppress("unused")
    fun generateQRCodeBase64(content:String, params:JsonObject? = null):String?{
        // Returns null when building the bitmap failed; otherwise it returns a JPEG data-URI
        // string.
        val bitmap = generateQRCode(content, params) ?: return null
        return bitmapToBase64(bitmap)
    }
    
    /**
     * 生成二维码Bitmap
     * @param content 二维码内容
     * @param params 参数（margin:边空距, color:颜色, bgColor:背景色, type:格式, width:宽度, height:高度）
     */
    fun generateQRCode(content:String, params:JsonObject?  = null): Bitmap? {
        // 默认边空距为1
        val margin = params?.get("margin")?.asInt ?: 1
        
        // 默认颜色为黑色
        var color = Color.BLACK
        // color must be a JSON primitive, since asString on an object or array throws outside the
        // try. parseColor accepts forms such as #RRGGBB or #AARRGGBB, and a parse failure keeps
        // black.
        val colorStr = params?.get("color")?.asString
        if (!colorStr.isNullOrEmpty()) {
            try {
                color = Color.parseColor(colorStr)
            } catch (e: Exception) {
                // 如果解析失败则使用默认黑色
            }
        }
        
        // 默认背景色为白色
        var bgColor = Color.WHITE
        val bgColorStr = params?.get("bgColor")?.asString
        if (!bgColorStr.isNullOrEmpty()) {
            try {
                bgColor = Color.parseColor(bgColorStr)
            } catch (e: Exception) {
                // 如果解析失败则使用默认白色
            }
        }
        
        // 默认格式为二维码
        val format = params?.get("type")?.asInt ?: HmsScanBase.QRCODE_SCAN_TYPE
        
        // 默认宽高为700
        val outWidth = params?.get("width")?.asInt ?: 700
        // width, height, margin and type are read with asInt, so non-numeric values throw before
        // any bitmap is built.
        val outHeight = params?.get("height")?.asInt ?: 700
        
        val options = HmsBuildBitmapOption.Creator()
            .setBitmapMargin(margin)
            .setBitmapColor(color)
            .setBitmapBackgroundColor(bgColor)
            .create()

        var qrBitmap : Bitmap? = null

        try {

            // Any exception, such as one caused by unsupported content or dimensions, leaves
            // qrBitmap null.
            qrBitmap = ScanUtil.buildBitmap(
                content,
                format,
                outWidth,
                outHeight,
                options
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return qrBitmap
    }
    
    /**
     * 拉起扫描二维码页面
     * @param isCustom 是否使用自定义扫描 false:系统扫一扫,true:自定义扫一扫
     * @param isMultiScan 自定义扫描时是否使用连续扫码页面
     * @param params 参数
     * @param callback 回调
     */
    @Suppress("unused")
    fun startScan(isCustom:Boolean, isMultiScan:Boolean, params:JsonObject?, callback: (String) -> Unit) {
        // While a scan is marked in progress, the call is dropped silently and the callback is
        // never invoked.
        if(scanning) return
        val scanRoute =
            if(isCustom){
                // 自定义扫一扫
                if(isMultiScan) {
                    // 连续扫码页面
                    "/frame/custommultiscan"
                }else {
                    // 单码扫描页面
                    "/frame/customsinglescan"
                }
            }else{
                // 系统扫一扫
                "/frame/scan"
            }

        // FLAG_ACTIVITY_NEW_TASK is needed because navigation is started from the application
        // context, not from an Activity.
        val pageRouter = PageRouter.getsInstance().build(scanRoute).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 拼接参数
        params?.let { params1 ->
            params1.keySet().forEach {
                // Every value is read with asString, so parameters must be JSON primitives.
                // Objects, arrays and JSON null throw here, before scanning is set.
                pageRouter.withString(it, params1.get(it)?.asString)
            }
        }
        // The flag and callback are set only after every parameter has been copied, and before
        // navigation, so the opened page can find them.
        scanning = true
        globalCallback = callback
        pageRouter.navigation(
            AppContext.application
        )

    }
    
    /**
     * 拉起扫描二维码页面（使用配置中的scan_mutil判断是否是多扫页面）
     * @param isCustom 是否使用自定义扫描 false:系统扫一扫,true:自定义扫一扫
     * @param params 参数
     * @param callback 回调
     */
    fun startScan(isCustom:Boolean = true, params:JsonObject? = null, callback: (String) -> Unit) {
        // A stored "1" selects the multi-scan page. Only a blank value falls back to the
        // scan_mutil resource, so a stored "0" forces single-scan mode even when the resource says
        // "1".
        val scanMutil = ConfigStore.getString("scan_mutil")
        val isMulti = scanMutil == "1" || (scanMutil.isBlank() && AppContext.application
            .getString(R.string.scan_mutil) == "1")
        startScan(isCustom, isMulti, params, callback)
    }
    
}
