/*
 * Reads QR text from Base64 images, bitmaps, local files or http(s) URLs through the HMS scan kit,
 * builds QR bitmaps and JPEG data URLs, and opens a capture screen. Every decode path ends in
 * ScanUtil.decodeWithBitmap and returns the first result's original value or null. buildQrDataUrl
 * chains buildQrBitmap into encodeBitmapToDataUrl. startScan keeps the callback and a scanning
 * flag in CaptureHelper's shared fields before starting the activity, and the flag blocks more
 * scans until cleared.
 */
package app.scan

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.webkit.URLUtil
import app.common.AppContext
import com.quaralia.ui.component.scan.CaptureHelper
import com.quaralia.ui.component.scan.custom.CustomCaptureActivity
import com.quaralia.ui.component.scan.middleware.CaptureHolderActivity
import com.google.gson.JsonObject
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

object ScanHelper {
    // The capture screens report to, and reset, CaptureHelper's callback and flag: these are the same two.
    var resultCallback: ((String) -> Unit)?
        get() = CaptureHelper.globalCallback
        set(value) { CaptureHelper.globalCallback = value }
    var scanning: Boolean
        get() = CaptureHelper.scanning
        set(value) { CaptureHelper.scanning = value }

    /**
     * Base64 to Bitmap
     */
    fun decodeBase64Bitmap(base64: String?): Bitmap {
        // Malformed Base64 throws here; only decodeQrFromBase64 catches it.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Bitmap to Base64 data URL
     */
    fun encodeBitmapToDataUrl(bitmap: Bitmap?): String? {
        bitmap ?: return null

        val result = StringBuilder()
        with(ByteArrayOutputStream()) {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // close.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                this.flush()
                this.close()

                val data = this.toByteArray()
                val encoded = Base64.encodeToString(data, Base64.NO_WRAP)
                result.append(encoded)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // The bitmap is recycled in every case, so callers must not use it after this
                // call.
                bitmap.recycle()
                System.gc()
            }
        }

        // On IOException the prefix is still returned, with no image data after it.
        return "data:image/jpeg;base64,$result"
    }

    /**
     * 传入Base64图片编码，返回二维码文本
     */
    fun decodeQrFromBase64(context: Context?, base64: String?): String? {
        context ?: return null
        base64 ?: return null
        if (base64.isEmpty()) return null
        // Any exception, malformed Base64 included, gives null instead of reaching the caller.
        return try {
            val bitmap = decodeBase64Bitmap(base64)
            val options = HmsScanAnalyzerOptions.Creator().create()
            val hmsScans = ScanUtil.decodeWithBitmap(context, bitmap, options)
            // Only the first result is used; other codes in the same image are ignored.
            if (hmsScans.isEmpty() || hmsScans[0] == null) {
                null
            } else hmsScans[0].originalValue
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 识别Bitmap中的二维码
     */
    fun decodeQrFromBitmap(context: Context, bitmap: Bitmap?): String? {
        // Unlike the Base64 variant, exceptions from the scan kit reach the caller.
        bitmap ?: return null
        val options = HmsScanAnalyzerOptions.Creator().create()
        val hmsScans = ScanUtil.decodeWithBitmap(context, bitmap, options)
        return if (hmsScans.isEmpty() || hmsScans[0] == null) {
            null
        } else hmsScans[0].originalValue
    }

    /**
     * 传入网络路径/本地路径，返回二维码文本
     */
    fun decodeQrFromUrlOrPath(context: Context, urlOrPath: String?): String? {
        urlOrPath ?: return null
        if (urlOrPath.isEmpty()) return null
        var bitmap: Bitmap? = null
        // 获取网络图片
        if (URLUtil.isHttpsUrl(urlOrPath) || URLUtil.isHttpUrl(urlOrPath)) {
            // The download runs on the calling thread, so this must not be called on the main
            // thread; only a 5-second connect timeout is set, and network errors are not caught.
            val url = URL(urlOrPath)
            val conn = url.openConnection()
            conn.connectTimeout = 5000
            bitmap = conn.getInputStream().use { BitmapFactory.decodeStream(it) }
        } else {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(urlOrPath, options)
            options.inJustDecodeBounds = false
            // Sample size comes from height alone: a 1000-pixel-tall image gives 1000 / 200 = 5,
            // which BitmapFactory rounds down to 4. Images under 200 pixels tall, or unreadable
            // files, give 0 and are raised to 1.
            var sampleSize = (options.outHeight / (200f)).toInt()
            if (sampleSize <= 0) sampleSize = 1
            options.inSampleSize = sampleSize
            bitmap = BitmapFactory.decodeFile(urlOrPath, options)
        }
        return decodeQrFromBitmap(context, bitmap)
    }

    fun buildQrBitmap(source: String, json: JsonObject?): Bitmap? {
        // Options come from json: margin defaults to 1, colors parse as Color.parseColor strings
        // such as "#FF0000" with black on white as the fallback, and type and size default to QR
        // and 700 by 700.
        val margin = json?.get("margin")?.asInt ?: 1
        val colorText = json?.get("color")?.asString
        var color = Color.BLACK
        if (!colorText.isNullOrEmpty()) {
            try {
                color = Color.parseColor(colorText)
            } catch (e: Exception) {
                // 颜色格式无效时使用默认值
            }
        }
        val bgColorText = json?.get("bgColor")?.asString
        var bgColor = Color.WHITE
        if (!bgColorText.isNullOrEmpty()) {
            try {
                bgColor = Color.parseColor(bgColorText)
            } catch (e: Exception) {
                // 颜色格式无效时使用默认值
            }
        }
        val type = json?.get("type")?.asInt ?: HmsScanBase.QRCODE_SCAN_TYPE
        val width = json?.get("width")?.asInt ?: 700
        val height = json?.get("height")?.asInt ?: 700

        val options = HmsBuildBitmapOption.Creator().setBitmapMargin(margin).setBitmapColor(color).setBitmapBackgroundColor(bgColor).create()

        var bitmap: Bitmap? = null
        try {
            // Build failures are logged and give null, which buildQrDataUrl passes on as a null
            // URL.
            bitmap = ScanUtil.buildBitmap(source, type, width, height, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun buildQrDataUrl(source: String, json: JsonObject?): String? {
        val bitmap = buildQrBitmap(source, json)
        return encodeBitmapToDataUrl(bitmap)
    }

    fun startScan(useCustomDecodeView: Boolean = true, options: JsonObject? = null, callback: (String) -> Unit) {
        // Calls are ignored while scanning is true, so the first callback is kept. The capture
        // screen sets scanning back to false when it closes.
        if (scanning) return

        val cls: Class<*> = if (useCustomDecodeView) CustomCaptureActivity::class.java else CaptureHolderActivity::class.java
        val app: Application = AppContext.application

        val intent = Intent(AppContext.application, cls)
        // The intent is started from the application context rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (options != null) {
            val bundle = Bundle()
            for (key in options.keySet()) {
                // Every option becomes a string extra; only primitive JSON values convert, and
                // other kinds can throw.
                bundle.putString(key, options[key]?.asString)
            }
            intent.putExtras(bundle)
        }

        // The flag and callback are set before the screen starts, so it can find them as soon as
        // it opens.
        scanning = true
        resultCallback = callback
        app.startActivity(intent)
    }
}
