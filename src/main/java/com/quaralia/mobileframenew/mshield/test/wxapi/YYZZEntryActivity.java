/*
 * Receives the result of a mini-program launch and passes the extMsg text the mini-program
 * returned to the registered caller. The bridge Callback wins over the Kotlin function when both
 * are set. Other response types are printed and ignored, and the activity then stays open.
 */
package com.quaralia.mobileframenew.mshield.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.ejs.jsbridge.Callback;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.common.ConfigStore;

public class YYZZEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public static Callback callback;

    public static Function1<? super JsonObject, Unit> mCallback;

    public static void setCallback(Function1<? super JsonObject, Unit> callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, ConfigStore.INSTANCE.getString("WX_PAY_APP_ID"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.detach();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Prints each response type to standard output before it is checked.
        System.out.println(resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast is valid only inside this type check.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg;

            System.out.println(extraData);

            // extMsg is passed on unparsed and may be null; success is reported whatever the
            // mini-program returned.
            if (callback != null) {
                callback.applySuccess(extraData);
            } else if (mCallback != null) {
                JsonObject json = new JsonObject();
                json.addProperty("code", 1);
                json.addProperty("msg", extraData);
                mCallback.invoke(json);
            }
            // The activity finishes after a launch response even when no callback is set.
            finish();
        }

    }

}
