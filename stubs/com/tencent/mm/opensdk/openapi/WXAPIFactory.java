// Stand-in for the WeChat OpenSDK's WXAPIFactory. The WeChat app is never installed here, so requests are
// not delivered (sendReq answers false, as the SDK does without WeChat); answers that come back in an
// Intent (the SDK's "_wxapi_*" extras) are read and handed to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored; the SDK uses it to check WeChat's signing certificate before
        // talking to it.
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private boolean weChatInstalled() {
            if (context == null) return false;
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null && !appId.isEmpty()) this.appId = appId;
            return this.appId != null && !this.appId.isEmpty() && weChatInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || context == null || !weChatInstalled()) return false;
            Intent intent = new Intent();
            intent.setPackage(WECHAT_PACKAGE);
            // Only the type, transaction, package and app id are put; the SDK also writes the
            // request's own fields, such as a pay order, auth scope or share message, into the
            // Intent.
            intent.putExtra("_wxapi_command_type", req.getType());
            intent.putExtra("_wxapi_basereq_transaction", req.transaction);
            intent.putExtra("_mmessage_appPackage", context.getPackageName());
            intent.putExtra("_wxapi_appid", appId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) return false;
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")) return false;
            int type = extras.getInt("_wxapi_command_type");
            BaseResp resp;
            // Every Intent comes out as a response; the SDK hands requests that WeChat starts to
            // onReq, which this stub never calls.
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = extras.getString("_wxapi_sendauth_resp_token");
                auth.state = extras.getString("_wxapi_sendauth_resp_state");
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = extras.getString("_launch_wxminiprogram_ext_msg");
                resp = mini;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
            resp.errStr = extras.getString("_wxapi_baseresp_errstr");
            resp.transaction = extras.getString("_wxapi_baseresp_transaction");
            resp.openId = extras.getString("_wxapi_baseresp_openId");
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}
