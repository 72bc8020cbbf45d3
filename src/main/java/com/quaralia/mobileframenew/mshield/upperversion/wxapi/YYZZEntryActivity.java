/*
 * Handles the OpenSDK's mini-program launch response and passes its extMsg on unparsed to one
 * registered callback. The jsbridge Callback takes precedence over the Kotlin function callback,
 * and both report success whatever extMsg holds.
 */
package com.quaralia.mobileframenew.mshield.upperversion.wxapi;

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

import app.common.ConfigStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class YYZZEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it must be set before the mini program is launched. Nothing here clears it
     * afterwards.
     */
    public static Callback callback;
    public static Function1<? super JsonObject, Unit> mCallback;

    private IWXAPI api;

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
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        System.out.println(resp.getType());
        // Other response types are only printed, and the activity is not finished for them.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            System.out.println(extMsg);
            if (callback != null) {
                // extMsg is passed as-is and may be null; no status inside it is checked here.
                callback.applySuccess(extMsg);
            } else {
                // The function callback is reached only when the jsbridge callback is null, and it
                // always gets code 1 with extMsg as "msg".
                if (mCallback != null) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("code", 1);
                    obj.addProperty("msg", extMsg);
                    mCallback.invoke(obj);
                }
            }


            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the api created in onCreate.
        api.detach();
    }
}
