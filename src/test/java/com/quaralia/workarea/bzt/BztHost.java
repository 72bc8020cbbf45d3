package com.quaralia.workarea.bzt;

import android.app.Application;

import com.quaralia.app.AppHost;

/** The host's part in the work area's tests: what a device gives the pages. */
public final class BztHost {
    private BztHost() {
    }

    /** The backend stand-in and the device's id, as AppHost gives them. */
    public static void device(Application app) {
        AppHost.device();
    }
}
