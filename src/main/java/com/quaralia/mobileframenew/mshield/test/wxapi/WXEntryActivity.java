/*
 * Receives results that the WeChat open SDK sends back after a payment, login authorization,
 * mini-program launch or share. It routes each result to its handler and then closes the activity.
 * Share and mini-program outcomes reach callers through static state: a bridge Callback and a
 * Kotlin function, each set independently, so both are called when both are set. Login results go
 * out as EventBus events, and payment results are shown as toasts. Callers must set the callbacks
 * before starting the SDK request, since they are only read when a response arrives.
 */
package com.quaralia.mobileframenew.mshield.test.wxapi;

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
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import app.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Read once when the class loads, so a later change to the stored app id is not seen here.
     */
    public static final String AppId = ConfigStore.INSTANCE.getString("WX_PAY_APP_ID");
    private IWXAPI api;

    /**
     * Nothing in this class clears these static callbacks, so they stay set for later responses
     * until callers replace them.
     */
    public static Callback shareCallback;
    public static Callback wxMiniProgramsCallback;

    public static Function1<? super JsonObject, Unit> mShareCallback;
    public static Function1<? super JsonObject, Unit> mWxMiniProgramsCallback;

    public static void setShareCallback(Function1<? super JsonObject, Unit> callback) {
        mShareCallback = callback;
    }

    public static void setWxMiniProgramsCallback(Function1<? super JsonObject, Unit> callback) {
        mWxMiniProgramsCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK parses the launching intent and calls onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, AppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when the running activity
        // receives another one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                goPayByWx(resp);
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                goLoginByWx(resp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                goMiniProgram(resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                goShareByWx(resp);
                break;
            default:
                break;
        }
        // Finishing after every type, including unknown ones, means the activity never stays open
        // once a response is handled.
        finish();
    }

    private void goMiniProgram(BaseResp resp) {
        // The cast holds because onResp routes only launch-mini-program responses here.
        WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
        String extraData = launchMiniProResp.extMsg;
        try {
            // extMsg must be a JSON object. On a parse error or a missing extMsg both callbacks
            // report failure with "".
            JSONObject jsonObject = new JSONObject(extraData == null ? "" : extraData);
            String status = jsonObject.optString("status");
            String errMsg = jsonObject.optString("errMsg");
            if (wxMiniProgramsCallback != null) {
                // Only a status of "0" counts as success; any other value, including an absent
                // status that optString turns into "", is a failure. For example,
                // {"status":"0","errMsg":"ok"} gives applySuccess("ok") and {"code":1,"msg":"ok"}.
                if (TextUtils.equals("0", status)) {
                    wxMiniProgramsCallback.applySuccess(errMsg);
                } else {
                    wxMiniProgramsCallback.applyFail(errMsg);
                }
            }
            if (mWxMiniProgramsCallback != null) {
                if (TextUtils.equals("0", status)) {
                    // The function callback uses code 1 for success and 0 for failure, with errMsg
                    // as msg.
                    JsonObject json = new JsonObject();
                    json.addProperty("code", 1);
                    json.addProperty("msg", errMsg);
                    mWxMiniProgramsCallback.invoke(json);
                } else {
                    JsonObject json = new JsonObject();
                    json.addProperty("code", 0);
                    json.addProperty("msg", errMsg);
                    mWxMiniProgramsCallback.invoke(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (wxMiniProgramsCallback != null) {
                wxMiniProgramsCallback.applyFail("");
            }
            if (mWxMiniProgramsCallback != null) {
                JsonObject json = new JsonObject();
                json.addProperty("code", 0);
                json.addProperty("msg", "");
                mWxMiniProgramsCallback.invoke(json);
            }
        }
    }

    private void goLoginByWx(BaseResp resp) {
        String code;//即为所需的code
        // Denied and cancelled authorizations post the same event; any other error code posts
        // nothing, so listeners get no reply.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                EventBus.getDefault().post(new MessageEvent(1114120));
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast relies on onResp routing only auth responses here; the code is sent in
                // the event map under the key wxcode.
                code = ((SendAuth.Resp) resp).code;//即为所需的code
                MessageEvent messageEvent = new MessageEvent(1114113);
                Map<String, Object> map = new HashMap<>();
                map.put("wxcode", code);
                messageEvent.data = map;
                EventBus.getDefault().post(messageEvent);
                break;
            default:
                break;
        }
    }

    private void goPayByWx(BaseResp resp) {
        // Payment results only show a toast with the SDK's error text appended after a comma;
        // codes other than these three show nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.show(getString(R.string.bzt_wx_payment_success) + "," + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.show(getString(R.string.bzt_wx_payment_cancel) + "," + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtil.show(getString(R.string.bzt_wx_payment_request_failed) + "," + resp.errStr);
                break;
            default:
                break;
        }
    }

    private void goShareByWx(BaseResp resp) {
        // Only ERR_OK counts as success; every other code, cancel included, reports the failure
        // string to both callbacks.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (shareCallback != null) {
                    shareCallback.applySuccess(getString(R.string.bzt_share_success));
                }
                if (mShareCallback != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("code", 1);
                    json.addProperty("msg", getString(R.string.bzt_share_success));
                    mShareCallback.invoke(json);
                }
                break;
            default:
                if (shareCallback != null) {
                    shareCallback.applyFail(getString(R.string.bzt_share_failure));
                }
                if (mShareCallback != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("code", 0);
                    json.addProperty("msg", getString(R.string.bzt_share_failure));
                    mShareCallback.invoke(json);
                }
                break;
        }
    }

}
