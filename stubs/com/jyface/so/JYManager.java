// Stand-in for the Junyu face engine's JYManager: records that the engine was set up for the application.
package com.jyface.so;

import android.app.Application;

public final class JYManager {
    private static Application application;

    private JYManager() {
    }

    public static void initialize(Application app, String licence) {
        application = app;
    }
}
