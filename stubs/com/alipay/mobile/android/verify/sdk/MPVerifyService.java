// Stand-in for the Alipay/mPaaS face-verify SDK (com.alipay.mobile.android.verify): SDK set-up with the application.
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;

public final class MPVerifyService {
    static Context appContext;

    private MPVerifyService() {
    }

    public static void setup(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
