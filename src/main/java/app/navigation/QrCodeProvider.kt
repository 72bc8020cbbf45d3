/*
 * Implements CommonBridge's QR operations by passing each one straight to CaptureHelper. These
 * cover starting a scan with a result callback, decoding from a path, decoding through the base64
 * decoder, and generating a base64 QR image from text. startScan does not pass its context
 * argument on.
 */
package app.navigation

import android.content.Context
import app.audio.CommonBridge
import com.quaralia.ui.component.scan.CaptureHelper
import com.google.gson.JsonObject

open class QrCodeProvider : CommonBridge() {

    /**
     * 扫描
     */
    override fun startScan(
        activity: Context?,
        jsonObject: JsonObject?,
        callback: (String) -> Unit
    ) {
        CaptureHelper.startScan(params = jsonObject, callback = callback)
    }

    /**
     * 扫描二维码-路径
     */
    override fun scanBitmap(context: Context, path: String?): String? {
        return CaptureHelper.decodeQRCodeFromPathSync(context, path)
    }

    /**
     * 生成二维码
     */
    override fun scanString(source: String, params: JsonObject?): String? {
        return CaptureHelper.generateQRCodeBase64(source, params)
    }

    /**
     * 扫描二维码-图片
     */
    override fun scanImageFile(context: Context, path: String?): String? {
        // The path argument is handed to CaptureHelper's base64 decoder.
        return CaptureHelper.decodeQRCodeFromBase64(context, path)
    }
}
