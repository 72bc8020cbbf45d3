package shared.pay.channel

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays an order through Alipay (the order string as the server signed it; the result comes back
 * on the main thread, "9000" = paid) or WeChat (the server's order JSON: partnerid, prepayid,
 * package, noncestr, timestamp, sign; WeChat answers through the app's WXPayEntryActivity).
 */
object PayHelper {

    class PayResult(map: Map<String, String>) {
        val resultStatus: String? = map["resultStatus"]
        val result: String? = map["result"]
        val memo: String? = map["memo"]
    }

    fun interface Callback {
        fun onResult(result: PayResult)
    }

    @JvmStatic
    fun payAlipay(activity: Activity, orderInfo: String?, callback: Callback) {
        Thread {
            val result = PayResult(PayTask(activity).payV2(orderInfo ?: "", true))
            Handler(Looper.getMainLooper()).post { callback.onResult(result) }
        }.start()
    }

    @JvmStatic
    fun payWechat(activity: Activity, appId: String?, orderJson: String?): Boolean {
        val order = try {
            JsonParser.parseString(orderJson ?: "").asJsonObject
        } catch (e: Exception) {
            return false
        }
        val req = PayReq().apply {
            this.appId = appId
            partnerId = order.get("partnerid")?.asString
            prepayId = order.get("prepayid")?.asString
            packageValue = order.get("package")?.asString ?: "Sign=WXPay"
            nonceStr = order.get("noncestr")?.asString
            timeStamp = order.get("timestamp")?.asString
            sign = order.get("sign")?.asString
        }
        return WXAPIFactory.createWXAPI(activity, appId, true).sendReq(req)
    }
}
