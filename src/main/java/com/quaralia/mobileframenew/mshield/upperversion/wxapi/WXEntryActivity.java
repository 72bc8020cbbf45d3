/*
 * Receives the result intents that the OpenSDK sends back and forwards each result by type. A
 * login code goes out as an EventBus event, a payment outcome is shown as a toast, and share and
 * mini-program results go to static callbacks. Callers set those callbacks before starting a
 * request, in one of two styles: a jsbridge Callback, or a Kotlin function that gets a JsonObject
 * with "code" (1 or 0) and "msg". The activity finishes after every response it receives.
 */
package com.quaralia.mobileframenew.mshield.upperversion.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import app.event.MessageEvent;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static callbacks are shared between the code that starts a request and this activity.
     * Nothing here clears them, so a callback left set also receives any later response of the
     * same type.
     */
    public static Callback shareCallback;
    public static Callback wxMiniProgramsCallback;
    public static Function1<? super JsonObject, Unit> mShareCallback;
    public static Function1<? super JsonObject, Unit> mWxMiniProgramsCallback;
    /**
     * Read once when the instance is constructed, from the WX_PAY_APP_ID key that the other entry
     * activities also use.
     */
    private final String AppId = ConfigStore.INSTANCE.getString("WX_PAY_APP_ID");
    private IWXAPI api;

    public static void setShareCallback(Function1<? super JsonObject, Unit> callback) {
        mShareCallback = callback;
    }

    public static void setWxMiniProgramsCallback(Function1<? super JsonObject, Unit> callback) {
        mWxMiniProgramsCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check for this api instance.
        api = WXAPIFactory.createWXAPI(this, AppId, false);

        // handleIntent parses the result intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A response type outside these four cases skips every handler but still reaches finish.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:  //微信登录结果
                goLoginByWx(resp);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:   //微信支付结果
                goPayByWx(resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:  //微信分享结果
                goShareByWx(resp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:  //微信小程序跳转微信返回结果
                goMiniProgram(resp);
                break;
        }
        // Runs after dispatch for every response, so each result opens and closes this activity
        // once.
        finish();
    }

    private void goLoginByWx(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast relies on onResp having routed only COMMAND_SENDAUTH responses here.
                String code = ((SendAuth.Resp) resp).code;
                // Subscribers read the auth code from the event's data map under the key "wxcode".
                MessageEvent event = new MessageEvent(1114113);
                HashMap<String, Object> data = new HashMap<>();
                data.put("wxcode", code);
                event.data = data;
                EventBus.getDefault().post(event);
                break;
            // Denied and cancelled logins post the same event with no data; any other error code
            // posts nothing.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new MessageEvent(1114120));
                break;
        }
    }

    private void goPayByWx(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Each toast is the localized text, a comma, then the SDK's errStr. Error codes
                // other than these three show nothing.
                ToastUtil.show(getString(R.string.bzt_wx_payment_success) + "," + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.show(getString(R.string.bzt_wx_payment_cancel) + "," + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtil.show(getString(R.string.bzt_wx_payment_request_failed) + "," + resp.errStr);
                break;
        }
    }

    private void goShareByWx(BaseResp resp) {
        // Only errCode 0 counts as success; every other code reports failure. Both callback styles
        // are notified when both are set, with code 1 for success and code 0 for failure.
        if (resp.errCode == 0) {
            if (shareCallback != null) {
                shareCallback.applySuccess(getString(R.string.bzt_share_success));
            }
            if (mShareCallback != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("code", 1);
                obj.addProperty("msg", getString(R.string.bzt_share_success));
                mShareCallback.invoke(obj);
            }
        } else {
            if (shareCallback != null) {
                shareCallback.applyFail(getString(R.string.bzt_share_failure));
            }
            if (mShareCallback != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("code", 0);
                obj.addProperty("msg", getString(R.string.bzt_share_failure));
                mShareCallback.invoke(obj);
            }
        }
    }

    private void goMiniProgram(BaseResp resp) {
        // extMsg is parsed as a JSON object. Status "0" means success, and a missing status reads
        // as "" and so counts as failure. errMsg is passed on either way. On a parse error or a
        // missing extMsg the exception is printed, and both callbacks report failure with "".
        String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
        try {
            JSONObject jsonObject = new JSONObject(extMsg == null ? "" : extMsg); // 自己定义的JSON数据
            String status = jsonObject.optString("status");
            String errMsg = jsonObject.optString("errMsg");
            // Both callback styles are checked independently, so either one, both or neither may
            // receive the result.
            if (wxMiniProgramsCallback != null) {
                if (TextUtils.equals("0", status)) {
                    wxMiniProgramsCallback.applySuccess(errMsg);
                } else {
                    wxMiniProgramsCallback.applyFail(errMsg);
                }
            }
            if (mWxMiniProgramsCallback != null) {
                if (TextUtils.equals("0", status)) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("code", 1);
                    obj.addProperty("msg", errMsg);
                    mWxMiniProgramsCallback.invoke(obj);
                } else {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("code", 0);
                    obj.addProperty("msg", errMsg);
                    mWxMiniProgramsCallback.invoke(obj);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (wxMiniProgramsCallback != null) {
                wxMiniProgramsCallback.applyFail("");
            }
            if (mWxMiniProgramsCallback != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("code", 0);
                obj.addProperty("msg", "");
                mWxMiniProgramsCallback.invoke(obj);
            }
        }
    }
}
