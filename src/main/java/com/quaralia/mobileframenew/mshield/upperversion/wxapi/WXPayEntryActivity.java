/*
 * Handles the OpenSDK's payment response and reports the raw error code to one registered
 * callback. The jsbridge Callback takes precedence over the Kotlin function callback. The activity
 * finishes only after a callback has been notified.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.ConfigStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Both callbacks are static, so they must be set before the payment starts. Nothing here
     * clears them after use.
     */
    public static Callback callback;
    private static Function1<? super JsonObject, Unit> mCallback;
    private IWXAPI api;

    public static void setCallback(Function1<? super JsonObject, Unit> callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same WX_PAY_APP_ID config key as the other entry activities.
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
        // Responses of any other type are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            if (callback != null || mCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The code is sent as a string, so -2 becomes "-2".
                    jsonObject.put("errCode", "" + resp.errCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The jsbridge callback always gets applySuccess, even for failed or cancelled
                // payments, so the receiver must read errCode. The function callback runs only
                // when the jsbridge callback is null, and always with code 1.
                if (callback != null) {
                    callback.applySuccess(jsonObject);
                } else {
                    if (mCallback != null) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("code", 1);
                        obj.addProperty("errCode", "" + resp.errCode);
                        mCallback.invoke(obj);
                    }
                }

                // Reached only when at least one callback is set; with neither set, the activity
                // is not finished here.
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the api that onCreate created; onCreate has always run before onDestroy.
        api.detach();
    }
}
