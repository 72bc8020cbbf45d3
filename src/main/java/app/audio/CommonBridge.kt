package app.audio

import android.content.Context
import app.delegate.ScanDelegator
import app.scan.ScanHelper
import com.google.gson.JsonObject

open class CommonBridge : ScanDelegator {

    /**
     * Here path is read as a URL or file path, while scanImageFile reads its text as Base64.
     */
    override fun scanBitmap(context: Context, path: String?): String? {
        return ScanHelper.decodeQrFromUrlOrPath(context, path)
    }

    override fun scanImageFile(context: Context, base64: String?): String? {
        return ScanHelper.decodeQrFromBase64(context, base64)
    }

    override fun scanString(source: String, params: JsonObject?): String? {
        return ScanHelper.buildQrDataUrl(source, params)
    }

    /**
     * The context argument is not used.
     */
    override fun startScan(context: Context?, jsonObject: JsonObject?, consumer: (String) -> Unit) {
        ScanHelper.startScan(false, jsonObject, consumer)
    }
}
