package com.quaralia.workarea.bzt;

import android.app.Application;

import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;

import app.common.ConfigStore;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

/** The host's part in the work area's tests: what a device and the app's start give the pages. */
public final class BztHost {
    private BztHost() {
    }

    /** Storage, the app context, a device id, and Retrofit answering on the main thread as it does on Android. */
    public static void device(Application app) {
        AppHost.device();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The platform's parameters (getappparams), kept under their own names as the guide keeps them. */
    public static void platformParameters() throws Exception {
        Request params = new Request.Builder().url(BackendServer.base() + "rest/mobile/getappparams")
                .post(new FormBody.Builder().add("params", "{\"appguid\":\"valvirio\"}").build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(params).execute()) {
            JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("custom").entrySet()
                    .forEach(e -> ConfigStore.INSTANCE.putString(e.getKey(), e.getValue().getAsString()));
        }
    }
}
