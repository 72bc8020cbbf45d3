/*
 * Runs a face-verification session for one certify id. onCreate reads the id from the intent
 * extras, builds the SDK service and checks the intent's data URI for a queryResult flag. initView
 * then either requests the phone-state permission or starts verification directly. Each SDK
 * response map goes to dispatchResult, which turns resultStatus into a code/msg JsonObject or a
 * success/fail string for whichever static callbacks are set, then finishes. The static callbacks
 * must be set before launch, and waitForResult links a "9001" response to the next onResume.
 */
package com.quaralia.workarea.bzt.features.alipayface;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.android.verify.logger.Logger;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.pagerouter.annotation.Route;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.common.device.PermissionHelper;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

@Route(path = "/activity/alipayface")
public class BztAlipayFaceActivity extends Activity {

    //认证id
    public String certifyId = "";

    //异步获取认证结果
    private boolean waitForResult = false;

    /**
     * Static, so it is shared by all instances and outlives each one; it receives code 1 on
     * success and code 0 on failure or a denied permission.
     */
    public static Function1<? super JsonObject, Unit> mAlipayResultCallBack;

    public static void setAlipayResultCallBack(Function1<? super JsonObject, Unit> mAlipayResultCallBack) {
        BztAlipayFaceActivity.mAlipayResultCallBack = mAlipayResultCallBack;
    }

    /**
     * A second static channel, given plain message strings; if both callbacks are set, both are
     * notified and finish runs twice.
     */
    public static Callback alipayResultCallBack;

    /**
     * Created in onCreate and nulled in onDestroy; both startService calls use it with no null
     * check, so they depend on running between those two.
     */
    private IService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("certifyid")) {
            certifyId = getIntent().getStringExtra("certifyid");
        }

        //创建IService对象
        mService = ServiceFactory.create(this)

                .build();

        //查询Schema启动结果
        queryCertifyResultIfNeed(getIntent());

        // Runs after the URI check, so a launch carrying queryResult=true still starts
        // verification.
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mService != null) {
            mService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 异步获取后面的认证结果
        if (waitForResult) {
            // Clearing first means the query toast appears once per "9001" response, not on every
            // later resume.
            waitForResult = false;
            Toast.makeText(this, "业务查询认证结果, certifyId : " + certifyId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity receives the new intent here; only the queryResult flag is checked,
        // and verification is not started again.
        queryCertifyResultIfNeed(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the request issued by initView is handled; other request codes are ignored.
        if (requestCode == PermissionHelper.requestCodePhone) {

            // initView requests exactly one permission, so index 0 holds its result when the request completes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realStartFaceVerify();
            } else {
                // A denial reports code 0 with the permission message; if neither callback is set,
                // the activity stays open.
                if (mAlipayResultCallBack != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("code", 0);
                    data.addProperty("msg", "请先开启电话权限");
                    mAlipayResultCallBack.invoke(data);
                    finish();
                }

                if (alipayResultCallBack != null) {
                    alipayResultCallBack.applyFail("请先开启电话权限");
                    finish();
                }
            }
        }
    }

    private void initView() {

        // Without the permission, verification waits until onRequestPermissionsResult calls
        // realStartFaceVerify.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionHelper.requestActivityPermission(this, Manifest.permission.READ_PHONE_STATE, PermissionHelper.requestCodePhone);
            return;
        }

        realStartFaceVerify();
    }


    private void realStartFaceVerify() {

        //创建意愿配置项
        Map<String, Object> params = new HashMap<>();
        //设置认证id
        params.put("certifyId", certifyId);
        //设置产品码
        params.put("bizCode", "FACE_SDK");

        // The params carry the certify id and the fixed bizCode "FACE_SDK"; whatever map the SDK
        // returns is handed to dispatchResult.
        mService.startService(params, new ICallback() {
            @Override
            public void onResponse(Map map) {
                dispatchResult(map);
            }
        });
    }

    /**
     * Callers pass "" for a missing status, which picks the retrieval-error text; any unlisted
     * code, such as "1234", falls through to the unknown-error text.
     */
    private String showErrorText(String errorCode) {

        String text = "";

        switch (errorCode) {
            case "": {
                text = "错误码获取异常，请稍后重试";
                break;
            }
            case "4000": {
                text = "系统异常";
                break;
            }
            case "4001": {
                text = "客户端接入异常";
                break;
            }
            case "4002": {
                text = "没有赋予摄像头权限";
                break;
            }
            case "4003": {
                text = "非权限问题的启动摄像头失败，可能是硬件问题或者 OS 问题";
                break;
            }
            case "6001": {
                text = "用户取消了业务流程，主动退出";
                break;
            }
            case "6002": {
                text = "网络异常";
                break;
            }
            case "6003": {
                text = "业务异常";
                break;
            }
            case "6004": {
                text = "刷脸频次过高或失败次数过多，请您稍微再试";
                break;
            }
            case "6005": {
                text = "限流中";
                break;
            }

            default: {
                text = "未知错误";
                break;
            }
        }

        return text;
    }

    private void dispatchResult(Map result) {

        // A missing key gives null, which the branches below treat as a failure.
        String resultStatus = (String) result.get("resultStatus");

        if ("9001".equals(resultStatus)) {
            waitForResult = true;
        }

        // There are three outcomes: "9001" keeps the activity open until the result is queried,
        // "9000" reports success, and anything else, null included, reports failure.
        if (TextUtils.equals("9001", resultStatus)) {
            //需要业务查询认证结果

            waitForResult = true;
        } else if (TextUtils.equals("9000", resultStatus)) {
            if (mAlipayResultCallBack != null) {

                JsonObject data = new JsonObject();

                data.addProperty("code", 1);
                data.addProperty("msg", "人脸识别成功");

                mAlipayResultCallBack.invoke(data);
                finish();
            }

            if (alipayResultCallBack != null) {
                alipayResultCallBack.applySuccess("人脸识别成功");
                finish();
            }
        } else {

            // For example, status "6001" yields the user-cancelled text, and null becomes "",
            // which yields the retrieval-error text.
            String text = showErrorText(resultStatus == null ? "" : resultStatus);

            if (mAlipayResultCallBack != null) {

                JsonObject error = new JsonObject();

                error.addProperty("code", 0);
                error.addProperty("msg", text);

                mAlipayResultCallBack.invoke(error);

                finish();
            }

            if (alipayResultCallBack != null) {
                // The raw status is put in front of the text, so "6002" yields "6002:" plus the
                // network-error text, and a null status yields "null:" plus the retrieval-error
                // text.
                alipayResultCallBack.applyFail(resultStatus + ":" + showErrorText(resultStatus == null ? "" : resultStatus));
                finish();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without calling the service.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            Uri uri = data.getData();
            // If the image cannot be read, the IOException is caught and printed, and no dialog or
            // request follows.
            Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            // The dialog stays up until handleImageResult dismisses it.
            final ProgressDialog progress = ProgressDialog.show(this, "请稍后", "识别中");

            ICallback callback = new ICallback() {
                @Override
                public void onResponse(Map result) {

                    handleImageResult(progress, result);
                }
            };
            Map<String, Object> params = new HashMap<String, Object>();
            //设置认证id
            params.put("certifyId", certifyId);
            //设置产品码
            params.put("bizCode", "FACE_SDK");

            // The request matches realStartFaceVerify except for the bitmap added under "image".
            params.put("image", image);
            mService.startService(params, callback);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleImageResult(ProgressDialog progress, Map result) {
        // Unlike dispatchResult, this path notifies no static callback; it logs the mapped text,
        // shows the raw map as JSON and finishes even when the status is "9001".
        progress.dismiss();
        String resultStatus = (String) result.get("resultStatus");

        if ("9001".equals(resultStatus)) {
            waitForResult = true;
        }
        Logger.i("认证数据：" + showErrorText(resultStatus == null ? "" : resultStatus));
        Toast.makeText(this, "调用者获得的数据: " + JSON.toJSONString(result), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 查询认证结果
     */
    public void queryCertifyResultIfNeed(Intent intent) {
        // Only a data URI whose queryResult parameter is exactly "true" has any effect; clearing
        // waitForResult keeps onResume from showing a second toast.
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String queryReuslt = uri.getQueryParameter("queryResult");
        if ("true".equals(queryReuslt)) {
            waitForResult = false;
            Toast.makeText(this, "结果页调期，业务查询认证结果, certifyId : " + certifyId, Toast.LENGTH_SHORT).show();
        }
    }
}
