// Stand-in for the Alipay/mPaaS face-verify SDK (com.alipay.mobile.android.verify): starts a verification.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface IService {
    void startService(Map<String, Object> params, ICallback callback);
}
