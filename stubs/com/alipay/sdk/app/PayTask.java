// Stand-in for the Alipay SDK's PayTask, which no registry serves: no Alipay client or cashier is
// reachable here, so an order is answered as the SDK answers one the user leaves unpaid
// (resultStatus 6001), and an empty order as a failed one (4000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = TextUtils.isEmpty(orderInfo);
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("result", "");
        result.put("memo", empty ? "订单支付失败" : "用户中途取消");
        return result;
    }
}
