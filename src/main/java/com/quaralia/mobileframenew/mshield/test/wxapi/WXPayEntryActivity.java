/*
 * Receives payment results from the WeChat open SDK and forwards the error code to the registered
 * caller. The bridge Callback takes priority over the Kotlin function: when both are set, only the
 * bridge callback is called. Responses of other types, and payment responses with no callback set,
 * are ignored and leave the activity open.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.common.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static Callback callback;


    private static Function1<? super JsonObject, Unit> mCallback;

    public static void setCallback(Function1<? super JsonObject, Unit> callback) {
        mCallback = callback;
    }

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id is read from the config store each time the activity is created.
        api = WXAPIFactory.createWXAPI(this, ConfigStore.INSTANCE.getString("WX_PAY_APP_ID"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching releases the SDK handle created in onCreate.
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (callback != null || mCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // errCode goes out as text, so 0 becomes "0". The bridge callback gets
                    // applySuccess even when the payment failed, so callers must inspect errCode.
                    jsonObject.put("errCode", resp.errCode + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.applySuccess(jsonObject);
                } else if (mCallback != null) {
                    JsonObject json = new JsonObject();
                    // Code 1 marks that a payment response arrived, not that the payment
                    // succeeded; errCode carries the outcome.
                    json.addProperty("code", 1);
                    json.addProperty("errCode", resp.errCode + "");
                    mCallback.invoke(json);
                }
                finish();
            }

        }
    }
}
