package app.audio

import android.content.Context
import app.delegate.ScanDelegator
import app.scan.ScanHelper
import com.google.gson.JsonObject

open class CommonBridge : ScanDelegator {

    /**
     * Here s is read as a URL or file path, while scanImageFile reads it as Base64.
     */
    override fun scanBitmap(context: Context, s: String?): String? {
        return ScanHelper.decodeQrFromUrlOrPath(context, s)
    }

    override fun scanImageFile(context: Context, s: String?): String? {
        return ScanHelper.decodeQrFromBase64(context, s)
    }

    override fun scanString(source: String, obj: JsonObject?): String? {
        return ScanHelper.buildQrDataUrl(source, obj)
    }

    /**
     * The context argument is not used.
     */
    override fun startScan(context: Context?, jsonObject: JsonObject?, consumer: (String) -> Unit) {
        ScanHelper.startScan(false, jsonObject, consumer)
    }
}
