// Stand-in for the Alipay/mPaaS face-verify SDK (com.alipay.mobile.android.verify): receives the result map (resultStatus, ...).
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {
    void onResponse(Map response);
}
