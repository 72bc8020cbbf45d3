// Stand-in for the Alipay/mPaaS face-verify SDK (com.alipay.mobile.android.verify): builds the verify service. A verification needs certifyId and bizCode ("4001" without them) and
// the front camera; there is none here, so a well-formed request answers "4003" (camera could not start).
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

public final class ServiceFactory {
    private final Context context;

    private ServiceFactory(Context context) {
        this.context = context;
    }

    public static ServiceFactory create(Context context) {
        return new ServiceFactory(context);
    }

    public IService build() {
        return (params, callback) -> {
            Map<String, String> result = new HashMap<>();
            Object certifyId = params == null ? null : params.get("certifyId");
            Object bizCode = params == null ? null : params.get("bizCode");
            if (MPVerifyService.appContext == null || certifyId == null || "".equals(certifyId) || bizCode == null) {
                result.put("resultStatus", "4001");
            } else if (context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                result.put("resultStatus", "4002");
            } else {
                result.put("resultStatus", "4003");
            }
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result));
        };
    }
}
