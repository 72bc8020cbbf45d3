/*
 * Exposes a set of native actions to pages running in the app's WebView: callMethod maps each
 * action string to a static handler, and provideMethodNames advertises the same names to the
 * bridge. Every handler receives the request, the WebView, the JSON params and a Callback, and
 * answers through applySuccess or applyFail; some finish without answering or answer later from
 * another thread or SDK listener. Handlers share state through ConfigStore keys: the per-user
 * "encPIN_" entry used by the PIN actions, the fingerprint lock flags, "is_in_mq", and
 * "WX_PAY_APP_ID", which startWXPay writes and the two mini-program launchers read. Asynchronous
 * results from payment, mini-program and face activities reach the page because the Callback is
 * parked in a static field of the receiving activity before the external flow starts.
 */
package com.quaralia.app.restapi;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.quaralia.app.project.view.BztRabitMQEjsActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.workarea.bzt.features.alipayface.BztAlipayFaceActivity;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity;
import com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.normal.thread.ThreadOperate;
import base.framework.common.util.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import framework.modules.core.util.encrypt.KeyDeriver;
import app.common.ConfigStore;
import app.common.device.PermissionHelper;
import platform.core.base.common.ui.ToastUtil;
import app.common.device.DeviceInfo;
import app.base.module.project.util.AppConstants;
import app.util.AppHelper;
import app.util.CalendarHelper;
import app.base.module.project.util.mq.MqttConfig;
import app.base.module.project.util.mq.MqttManager;
import service.locator.ServiceLocator;
import log.core.Logger2;
import shared.frame.security.Sm2Crypto;
import app.base.security.Sm3Hash;
import app.popup.DialogUtils;
import platform.module.web.bridge.JsBridgeRequest;
import lib.frame.ui.component.lockfinger.util.FingerprintHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智通办相关的接口
 */
public class ZTBEJSApi implements IBridgeImpl {
    /**
     * Public identifier of this bridge module; it is a non-final static, so any assignment
     * elsewhere changes it for every reader.
     */
    public static String RegisterName = "ztbEjsApi";
    public static ICommonInfoProvider mCommonInfoProvider;

    static {
        // Resolved once when the class loads, so every PIN handler and the face verification use
        // the provider registered at that moment to read the current user's "userguid".
        mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    }

    /**
     * 跳转至支付宝认证页面
     */
    public static void startAPVerify(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // A missing "url" gives an empty string from optString, which parses to an empty Uri that
        // nothing resolves, so the no-handler branch below runs.
        Uri uri = Uri.parse(params.optString("url"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clearing the component and selector leaves only the action and data for resolution, so
        // the system picks whichever installed app handles the URL.
        intent.setComponent(null);
        intent.setSelector(null);
        // 查询所有符合 intent 跳转目标应用类型的应用
        PackageManager pm = wv.getContext().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        // The page gets a reply only when no activity handles the URL; a successful launch, or a
        // launch that throws ActivityNotFoundException, sends nothing back.
        if (!resInfo.isEmpty()) {
            try {
                wv.getContext().startActivity(intent);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }else {
            final Map<String,Object> data = new HashMap<>();
            // Code "100" lets the page tell the missing-app case apart, and status 0 in apply
            // marks the call as not completed.
            data.put("code","100");
            callbackContext.apply(0,wv.getContext().getString(R.string.bzt_face_install_alipay_first),data);
        }
    }

    public static void getURLScheme(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        JsonObject dataObj = new JsonObject();
        // The scheme comes from a string resource of the hosting activity, so it reflects the
        // build's resources rather than any runtime setting.
        dataObj.addProperty("urlScheme",request.getPageControl().getActivity().getString(R.string.url_scheme));
        callbackContext.applySuccess(dataObj);
    }

    public static void clearPin(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Writing an empty string instead of removing the key is enough, because getEncPIN,
        // ifSaveEncPIN and compareEncPIN all treat an empty value as having no saved PIN.
        String cacheKey = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid");
        ConfigStore.INSTANCE.putString(cacheKey,"");
        callbackContext.applySuccess();
    }

    public static void getEncPIN(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String cacheKey = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid");
        // The key is "encPIN_" plus the user's guid, so each signed-in user has a separate saved
        // PIN and switching users hides the previous one.
        String encPIN = ConfigStore.INSTANCE.getString(cacheKey);
        if (!TextUtils.isEmpty(encPIN)) {
            JsonObject dataObj = new JsonObject();
            String realPIN = "";
            try {
                // A value that cannot be decrypted is reported with the same message as having no
                // saved PIN, so the page cannot tell the two cases apart.
                realPIN = Sm2Crypto.decrypt(encPIN);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_no_pin_cache));
                return;
            }
            // saveEncPIN stores the PIN with a fixed marker inserted after its first two
            // characters; removing the marker restores it, e.g. "12" + marker + "3456" becomes
            // "123456". Decrypted text without the marker is returned unchanged.
            if (realPIN.contains("PIN_SALT_PLACEHOLDER")) {
                realPIN = realPIN.replace("PIN_SALT_PLACEHOLDER", "");
                dataObj.addProperty("pin", realPIN);
            } else {
                dataObj.addProperty("pin", realPIN);
            }

            callbackContext.applySuccess(dataObj);
        } else {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_no_pin_cache));
        }
    }

    public static void ifSaveEncPIN(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String cacheKey = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid");
        String encPIN = ConfigStore.INSTANCE.getString(cacheKey);
        // Only checks that a non-empty value is stored; it is not decrypted, so an unreadable
        // entry still counts as saved.
        if (TextUtils.isEmpty(encPIN)) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_no_pin_cache));
        } else {
            callbackContext.applySuccess();
        }
    }

    public static void compareEncPIN(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String pin = params.optString("pin");
        // Only the length is checked, so any six characters pass, digits or not; "12345" or an
        // absent "pin" is rejected.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_input_parameter_pin_is_incorrect));
        } else {
            String cacheKey = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid");
            String encPIN = ConfigStore.INSTANCE.getString(cacheKey);
            if (TextUtils.isEmpty(encPIN)) {
                callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_no_pin_cache));
            } else {
                // Records whether decryption succeeded; if it throws, encPIN keeps the raw stored
                // text and only the hash comparison below can match.
                boolean isSM2 = true;
                try {
                    encPIN =  Sm2Crypto.decrypt(encPIN);
                } catch (Exception e) {
                    isSM2 = false;
                    e.printStackTrace();
                }
                // Values written by saveEncPIN decrypt to the salted PIN, so stripping the marker
                // gives the saved PIN for a direct string comparison.
                if(isSM2 && encPIN.contains("PIN_SALT_PLACEHOLDER")) {
                    String oldPin = encPIN.replace("PIN_SALT_PLACEHOLDER", "");
                    if(TextUtils.equals(oldPin,pin)) {
                        callbackContext.applySuccess();
                    }else{
                        callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_numbers_are_inconsistent));
                    }
                }else {
                    // Fallback for values that did not decrypt or lack the marker: the input is
                    // salted the same way and hashed with SM3, e.g. "123456" becomes hash("12" +
                    // marker + "3456"), and the digest must equal the stored text.
                    if (TextUtils.equals(Sm3Hash.hash(pin.substring(0, 2) + "PIN_SALT_PLACEHOLDER" + pin.substring(2, 6)), encPIN)) {
                        callbackContext.applySuccess();
                    } else {
                        callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_numbers_are_inconsistent));
                    }
                }
            }
        }
    }

    public static void saveEncPIN(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String pin = params.optString("pin");
        // Same six-character rule as compareEncPIN, so a PIN that is saved always has the shape
        // the comparison expects.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_cert_pin_input_parameter_pin_is_incorrect));
        } else {
            //在pin码的前2位和后四位之间插入固定串，这样就成了一个无效pin
            String encPIV = pin.substring(0, 2) + "PIN_SALT_PLACEHOLDER" + pin.substring(2, 6);
            //把这个无效的pin加密后存值
            try {
                encPIV = Sm2Crypto.encrypt(encPIV);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored under the same per-user key that getEncPIN, compareEncPIN, ifSaveEncPIN and
            // clearPin read, replacing any earlier value.
            String cacheKey = "encPIN_" + mCommonInfoProvider.getUserInfo().optString("userguid");
            ConfigStore.INSTANCE.putString(cacheKey, encPIV);
            callbackContext.applySuccess();
        }
    }

    public static void compressImage(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Every failure in this block, including bad Base64, undecodable bytes and a non-numeric
        // quality, ends in the catch and one generic failure message.
        try {
            String image = params.optString("image");
            String quality_str = params.optString("quality");
            if (TextUtils.isEmpty(quality_str)) {
                // Quality defaults to 70 when absent; Bitmap.compress accepts 0 to 100.
                quality_str = "70";
            }

            // The input must be a data URL such as "data:image/png;base64,AAAA"; the text after
            // the first comma is decoded, and without a comma the index access throws and is
            // reported as a failure.
            byte[] bytes = Base64.decode(image.split(",")[1], Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot read as an image, which makes the
            // compress call throw and report failure.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(quality_str), out);
            // Base64.DEFAULT wraps lines every 76 characters, so the returned data URL contains
            // newlines.
            String outImage = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            JSONObject json = new JSONObject();
            // The output is always JPEG, whatever format the input had, so transparency in a PNG
            // source is lost.
            json.put("image", "data:image/jpeg;base64," + outImage);
            callbackContext.applySuccess(json);
        } catch (Exception e) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_image_compression_failure));
        }
    }

    public static void clearWebViewCache(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        try {
            // Removes the legacy WebView databases; failures are only logged, so the cookie
            // clearing further down still runs.
            wv.getContext().deleteDatabase("webview.db");
            wv.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File appCacheDir = new File(wv.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        File webviewCacheDir = new File(wv.getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        //删除应用缓存目录
        if (webviewCacheDir.exists()) {
            FileUtils.deleteDir(appCacheDir);
        }
        //删除webview 缓存目录
        if (appCacheDir.exists()) {
            webviewCacheDir.delete();
        }
        // Clears every cookie held by the WebView layer; this handler never calls the callback, so
        // the page gets no reply.
        CookieSyncManager.createInstance(wv.getContext());
        CookieManager.getInstance().removeAllCookie();
    }

    public static void setFingerprintStatus(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String startAction = params.optString("startAction");
        String certAction = params.optString("certAction");
        // Each flag is written only when present, so a call carrying only certAction leaves the
        // start-up lock unchanged.
        if (!TextUtils.isEmpty(startAction)) {
            ConfigStore.INSTANCE.putString(AppHelper.getStartLockFingerKey(), startAction);
            // Only "1" enables the fingerprint helper; any other non-empty value such as "0" or
            // "true" is stored as given and disables it.
            if (TextUtils.equals(startAction, "1")) {
                FingerprintHelper.enable();
            } else {
                FingerprintHelper.disable();
            }
        }
        if (!TextUtils.isEmpty(certAction)) {
            ConfigStore.INSTANCE.putString(AppHelper.getCertLockFingerKey(), certAction);
        }
        callbackContext.applySuccess();
    }

    public static void getFingerprintStatus(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        JsonObject dataObj = new JsonObject();
        // Returns the stored strings as written by setFingerprintStatus or setFingerprint, which
        // may be empty when never set.
        dataObj.addProperty("startAction", ConfigStore.INSTANCE.getString(AppHelper.getStartLockFingerKey()));
        dataObj.addProperty("certAction", ConfigStore.INSTANCE.getString(AppHelper.getCertLockFingerKey()));
        callbackContext.applySuccess(dataObj);
    }

    public static void setFingerprint(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // The flag is written and the helper enabled before the user completes
        // FingerLoginActivity, and success is reported immediately, so it does not confirm that
        // enrolment finished.
        ConfigStore.INSTANCE.putString(AppHelper.getStartLockFingerKey(), "1");
        FingerLoginActivity.start(request.getPageControl().getActivity());
        FingerprintHelper.enable();
        callbackContext.applySuccess();
    }

    public static void loadBZT(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Clears the stored flag before navigating, then opens the main activity with "fromlogin"
        // 0 and finishes the current page.
        ConfigStore.INSTANCE.putString("bzt_is_in_zao_jia_url","");
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin",0).navigation();
        request.getPageControl().getActivity().finish();
        callbackContext.applySuccess();
    }

    public static void hasEnrolledFingerprints(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // With no enrolled fingerprints the failure is returned right away, while the dialog stays
        // open; its confirm button only opens the system settings screen.
        if (FingerprintHelper.hasEnrolledFingerprints()) {
            callbackContext.applySuccess();
        } else {
            DialogUtils.showConfirmDialog(wv.getContext(), wv.getContext().getString(com.quaralia.baidumap.R.string.prompt),
                    wv.getContext().getString(R.string.set_text_lockfinger_remind1), (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        wv.getContext().startActivity(intent);
                    });
            callbackContext.applyFail(wv.getContext().getString(R.string.set_text_lockfinger_remind1));
        }
    }

    public static void isHardwareDetected(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Reports only whether the sensor hardware exists; enrolment is checked separately by
        // hasEnrolledFingerprints.
        if (FingerprintHelper.isHardwareDetected()) {
            callbackContext.applySuccess();
        } else {
            callbackContext.applyFail("\u5f53\u524d\u8bbe\u5907\u7cfb\u7edf\u7248\u672c\u4e0d\u652f\u6301\u6307\u7eb9\u8bc6\u522b");
        }
    }

    public static void getContactsContract(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Only checks the permission and never requests it, so the page must arrange for
        // READ_CONTACTS to be granted beforehand.
        if (!PermissionHelper.hasPermission(wv.getContext(), Manifest.permission.READ_CONTACTS)) {
            callbackContext.applyFail("\u6743\u9650\u4e0d\u8db3");
        } else {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers
            // becomes two entries with the same name.
            Cursor cursor = wv.getContext().getContentResolver().query(uri, null, null, null, null);
            JSONArray array = new JSONArray();
            convertCursor(cursor, array);
            cursor.close();
            callbackContext.applySuccess(array);
        }
    }

    public static void wxMiniProgramsCall(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // The page's "appid" is used as the mini program's userName, while the app id for the SDK
        // comes from "WX_PAY_APP_ID", which startWXPay writes.
        String userName = params.optString("appid");
        String path = params.optString("path");
        // optInt returns 0 when "miniprogramType" is missing or not a number.
        int miniprogramType = params.optInt("miniprogramType");
        String appid = ConfigStore.INSTANCE.getString("WX_PAY_APP_ID");
        new Thread(() -> {
            IWXAPI api = WXAPIFactory.createWXAPI(wv.getContext(), appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            req.miniprogramType = miniprogramType;
            api.sendReq(req);
            // The callback is parked in a static field of the entry activity and left there for
            // the SDK's response; each later call replaces it.
            if (AppHelper.isTestPackage()) {
                WXEntryActivity.wxMiniProgramsCallback = callbackContext;
            } else {
                com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity.wxMiniProgramsCallback = callbackContext;
            }
        }).start();
    }

    public static void saveBase64Image(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String base64 = params.optString("base64");
        // File names carry the current millisecond time, e.g. "bzt_1700000000000.png" under the
        // external Pictures folder, so repeated saves do not overwrite each other.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/bzt_" + System.currentTimeMillis() + ".png";
        // Like compressImage, the input must be a data URL and the part after the first comma is
        // decoded.
        byte[] bytes = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        FileOutputStream outputStream = null;
        boolean saved = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // The media scanner broadcast asks the system to index the new file so it shows up in
            // gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            wv.getContext().sendBroadcast(intent);
            // Success is reported only after the stream closes in the finally block; an exception
            // before this point reports failure from the catch instead.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.applyFail("图片保存失败");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    if (saved) {
                        callbackContext.applySuccess();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (saved) {
                        callbackContext.applyFail("图片保存失败");
                    }
                }
            }
        }

    }

    public static void addCalendarEvent(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String[] needPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // Both calendar permissions are required; if either is missing the flow below decides
        // between requesting them and only warning.
        if (!PermissionHelper.hasAllPermissions(wv.getContext(), needPermissions)) {
            String needPermission = ConfigStore.INSTANCE.getString("ejs_bzt_first_request_calendar_permissions");
            // The first call records the request in ConfigStore, asks for permissions with request
            // code 1010 and returns without answering the page; later calls only show the alert
            // and then carry on to the insertion.
            if (TextUtils.isEmpty(needPermission)) {
                ConfigStore.INSTANCE.putString("ejs_bzt_first_request_calendar_permissions", "1");
                PermissionHelper.requestPermissions2(wv.getContext(), needPermissions, 1010);
                return;
            } else {
                DialogUtils.showAlertDialog(wv.getContext(), wv.getContext().getString(R.string.bzt_apply_for_permission), wv.getContext().getString(R.string.bzt_apply_for_permission_calendar), false, (dialog, i) -> {
                });
            }
        }
        String title = params.optString("title");
        String description = params.optString("content");
        // Parameter names differ from their use: "content" becomes the description, "days" the
        // start time and "calendar" the location; reminderTime defaults to 1.
        int reminderTime = params.optInt("reminderTime", 1);
        String startTime = params.optString("days");
        String eventLocation = params.optString("calendar");
        // All four text fields must be non-empty, although only title, description and start time
        // are passed to CalendarHelper together with reminderTime.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(eventLocation)) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_calendar_required_parameter_missing));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // CalendarHelper reports success with an empty string and failure with a message,
            // which is passed through to the page.
            String erroMsg = CalendarHelper.addCalendarEvent(wv.getContext(), title, description, reminderTime, startTime);
            if (TextUtils.isEmpty(erroMsg)) {
                callbackContext.applySuccess();
            } else {
                callbackContext.applyFail(erroMsg);
            }
        } else {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_calendar_function_not_support));
        }
    }

    public static void convertCursor(Cursor cursor, JSONArray jsonArray) {
        // A null or empty cursor leaves the array unchanged, so an empty address book yields an
        // empty JSON array.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject contact = new JSONObject();
                // If a put fails, the exception is logged and the contact is still added, possibly
                // without that field.
                try {
                    contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    contact.put("phone", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(contact);
            } while (cursor.moveToNext());
        }
    }

    public static void mqttReconnect(final JsBridgeRequest request, final EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Runs on a worker thread so the blocking MQTT disconnect and connect do not run on the UI
        // thread; the callback is invoked from that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The existing connection is closed before init so the new settings replace it;
                // the exchange must be set before subscribing because the subscription binds the
                // queue with the routing key.
                MqttManager.getInstance().disconnect();
                MqttManager.init("localhost", 5671, MqttConfig.USERNAME, MqttConfig.PASSWORD);
                MqttManager.setExchange(BztRabitMQEjsActivity.exchangeName, MqttConfig.EXCHANGE_TYPE);
                // Queue, routing key and exchange name are static values on BztRabitMQEjsActivity,
                // so whatever was last set there is used; each incoming message goes to
                // reciveMessage.
                MqttManager.getInstance().subscribe(BztRabitMQEjsActivity.queueName, BztRabitMQEjsActivity.routingKey, data -> reciveMessage(wv, data));
                callbackContext.applySuccess();
            }
        }).start();

    }

    public static void mqttDisconnect(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Disconnecting runs on a worker thread, and the callback is invoked there once disconnect
        // returns.
        new Thread(() -> {
            MqttManager.getInstance().disconnect();
            callbackContext.applySuccess();
        }).start();
    }

    private static void reciveMessage(final EJSWebView wv, final String result) {
        // Messages arrive on the MQTT thread, while WebView calls must run on the UI thread, so
        // the script is posted there.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote escapes the payload into a JavaScript string literal, e.g. he
                // said "hi" becomes onReceiveMsg("he said \"hi\""); the page must define a global
                // onReceiveMsg.
                wv.evaluateJavascript("onReceiveMsg(" + JSONObject.quote(result) + ")", null);
            }
        });
    }

    public static void reloadHomeView(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // The page is answered first; the disconnect then runs only when "is_in_mq" is "1", and
        // the flag is reset to "0" right away without waiting for the worker thread.
        callbackContext.applySuccess();
        if (TextUtils.equals(ConfigStore.INSTANCE.getString("is_in_mq"), "1")) {
            new Thread(() -> MqttManager.getInstance().disconnect()).start();
            ConfigStore.INSTANCE.putString("is_in_mq", "0");
        }
    }

    public static void launchWXMiniProgram(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Checks for the WeChat package name and fails early if it is absent.
        boolean isWXinstalled = DeviceInfo.isAppInstalled(request.getPageControl().getContext(), "com.tencent.mm");
        if (!isWXinstalled) {
            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_wx_please_install_wx));
            return;
        }
        // Absent parameters become empty strings; unlike wxMiniProgramsCall, this handler uses
        // "userName" and "miniProgramType", and sends no callback after a successful send.
        String userName = params.has("userName") ? params.optString("userName") : "";
        String path = params.has("path") ? params.optString("path") : "";
        String miniProgramType = params.has("miniProgramType") ? params.optString("miniProgramType") : "";
        //调起微信小程序
        new Thread(() -> {
            final IWXAPI api = WXAPIFactory.createWXAPI(request.getPageControl().getContext(), ConfigStore.INSTANCE.getString("WX_PAY_APP_ID"));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            // An empty type selects the release build constant; any other value goes through
            // Integer.parseInt, e.g. "2" selects type 2.
            req.miniprogramType = TextUtils.isEmpty(miniProgramType) ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE : Integer.parseInt(miniProgramType);
            api.sendReq(req);

        }).start();
    }

    public static void setStatusBarFontIconDark(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String dark = params.has("dark") ? params.optString("dark") : "";
        // Only the string "1" gives dark status bar icons; absent or any other value gives light
        // ones.
        boolean statusDark = "1".equals(dark) ? true : false;
        request.getPageControl().setStatusBarFontIconDark(statusDark);
        callbackContext.applySuccess();
    }

    public static void tencentFaceVerity(final JsBridgeRequest webLoader, final EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Each value defaults to an empty string when the key is absent, and the four values are
        // passed unchanged to the SDK's input data.
        String faceId = params.has("faceId") ? params.optString("faceId") : "";
        String orderNo = params.has("orderNo") ? params.optString("orderNo") : "";
        String nonce = params.has("nonce") ? params.optString("nonce") : "";
        String sign = params.has("sign") ? params.optString("sign") : "";
        Bundle param = new Bundle();
        // The user id passed to the SDK is derived from the current user's guid through KeyDeriver
        // rather than sent raw.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo, "YOUR_WEBANK_APP_ID",
                "1.0.0", nonce, KeyDeriver.derive(mCommonInfoProvider.getUserInfo().optString("userguid")), sign, AppConstants.FACE_VERIFY_MODE,
                "YOUR_WEBANK_LICENCE");

        // Options for the face SDK screens, including result pages, voice prompts, video upload
        // and comparison against the ID card.
        param.putSerializable("inputData", inputData);
        param.putBoolean("showSuccessPage", true);
        param.putBoolean("showFailPage", true);
        param.putString("colorMode", "black");
        param.putBoolean("videoUpload", true);
        param.putBoolean("enableCloseEyes", false);
        param.putBoolean("playVoice", true);
        param.putString("compareType", "idCard");
        // initSdk performs the SDK login first; only its onLoginSuccess starts the actual face
        // capture, so both steps must succeed before success is reported.
        WbCloudFaceVerifySdk.getInstance().initSdk(webLoader.getPageControl().getContext(), param, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                Logger2.debug(() -> "TXConstant onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(webLoader.getPageControl().getContext(), faceVerifyResult -> {
                    // A null result leaves the page without any reply; a failed result always
                    // gives the same generic message, without the SDK's error details.
                    if (null != faceVerifyResult) {
                        if (faceVerifyResult.isSuccess()) {
                            callbackContext.applySuccess();
                        } else {
                            WbFaceError wbFaceError = faceVerifyResult.getError();
                            callbackContext.applyFail(wv.getContext().getString(R.string.bzt_face_verification_failed));
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Logger2.debug(() -> "TXConstant onLoginFailed!");
                if (error != null) {
                    String errorMsg = null;
                    // Parameter errors and other login errors get different message prefixes, each
                    // followed by the SDK's description, shown as a toast and returned to the
                    // page.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        errorMsg = wv.getContext().getString(R.string.bzt_face_incorrect_parameter_passed_in) + error.getDesc();
                    } else {
                        errorMsg = wv.getContext().getString(R.string.bzt_face_failed_to_face) + error.getDesc();
                    }
                    ToastUtil.showToast(errorMsg);
                    callbackContext.applyFail(errorMsg);
                } else {
                    callbackContext.applyFail(wv.getContext().getString(R.string.bzt_face_verification_failed));
                }
            }
        });
    }

    /**
     * 微信支付接口
     */
    public static void startWXPay(final JsBridgeRequest request, final EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // The appid from the payment params is stored as "WX_PAY_APP_ID", which is where
        // wxMiniProgramsCall and launchWXMiniProgram read their app id, so it must be called
        // before them.
        String appId = params.optString("appid");
        String partnerId = params.optString("partnerid");
        String prepayId = params.optString("prepayid");
        String packageValue = params.optString("package");
        String nonceStr = params.optString("noncestr");
        String timeStamp = params.optString("timestamp");
        String sign = params.optString("sign");
        ConfigStore.INSTANCE.putString("WX_PAY_APP_ID", appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // The API is created without an app id and registered with the order's appid right before
        // sending, so each payment uses the app id carried in its own params.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI api = WXAPIFactory.createWXAPI(wv.getContext(), null);
                // 将该app注册到微信
                api.registerApp(req.appId);
                api.sendReq(req);
                // The callback is parked statically on the payment entry activity so the payment
                // result can be returned to the page later; a new payment replaces it.
                if (AppHelper.isTestPackage()) {
                    WXPayEntryActivity.callback = callbackContext;
                } else {
                    com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity.callback = callbackContext;
                }
            }
        }).start();
    }

    /**
     * 跳转到支付宝人脸核身页面
     */
    public static void AlipayFaceIdentify(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Defaults to an empty certify id when the key is absent.
        String certifyId = "";
        if (params.has("certifyid")) {
            certifyId = params.optString("certifyid");
        }
        // The callback must be set before navigation so the face activity can return its result to
        // the page that started it.
        BztAlipayFaceActivity.alipayResultCallBack = callbackContext;
        PageRouter.getsInstance().build("/activity/alipayface").withString("certifyid", certifyId).navigation();
    }

    /**
     * Failed-attempt budget shared by all calls; verifyFingerprint resets it to 5 and
     * onAuthenticationFailed counts it down.
     */
    public static int errorTimes = 5;

    /**
     * 调用系统指纹验证
     */
    public static void verifyFingerprint(final JsBridgeRequest webLoader, final EJSWebView wv, JSONObject params, final Callback callbackContext) {
        errorTimes = 5;
        // One cancellation signal per call; cancelling it in every final branch stops the sensor
        // listening once a result has been returned.
        CancellationSignal mCancellationSignal = new CancellationSignal();
        // Verification runs only when the app's fingerprint lock is enabled; otherwise the page
        // gets a fixed failure message at once.
        if (AppHelper.isFingerLockEnabled()) {
            FingerprintManagerCompat.from(wv.getContext()).authenticate(null, 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                                                       @Override
                                                       public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                                           //7 表示尝试次数过多
                                                           if (errMsgId == 7) {
                                                               mCancellationSignal.cancel();
                                                               // Both error branches cancel the scan and fail,
                                                               // differing only in the message.
                                                               callbackContext.applyFail("\u5c1d\u8bd5\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                                                           } else {
                                                               mCancellationSignal.cancel();
                                                               callbackContext.applyFail("\u6307\u7eb9\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                                                           }
                                                       }

                                                       @Override
                                                       public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                                           // Help events such as a partial or dirty read are
                                                           // only toasted; the scan keeps running.
                                                           webLoader.getPageControl().showToast(helpString + "");
                                                       }

                                                       @Override
                                                       public void onAuthenticationFailed() {
                                                           // Example: with the budget at 5, the first four
                                                           // mismatches only show a toast and the fifth cancels
                                                           // the scan and fails the call.
                                                           errorTimes--;
                                                           if (errorTimes <= 0) {
                                                               mCancellationSignal.cancel();
                                                               callbackContext.applyFail(wv.getContext().getString(com.quaralia.baidumap.R.string.gesture_error_relogin));
                                                           } else {
                                                               webLoader.getPageControl().showToast(wv.getContext().getString(com.quaralia.baidumap.R.string.finger_error));
                                                           }
                                                       }

                                                       @Override
                                                       public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                                           mCancellationSignal.cancel();
                                                           // The success message string is returned as the
                                                           // result data.
                                                           callbackContext.applySuccess(wv.getContext().getString(com.quaralia.baidumap.R.string.finger_success));
                                                       }
                                                   },
                    null);
        } else {
            mCancellationSignal.cancel();
            callbackContext.applyFail("\u6307\u7eb9\u6743\u9650\u672a\u5f00\u542f\uff0c\u8bf7\u524d\u5f80App-\u8bbe\u7f6e-\u751f\u7269\u8bc6\u522b\u7ba1\u7406\u4e2d\u8fdb\u884c\u5f00\u901a");
        }


    }

    /**
     * 打开新页面并关闭指定数量的页面
     */
    public static void skipOpenPage(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String url = params.optString("url");
        // The new page is opened first and the old pages are finished afterwards; no callback is
        // sent either way.
        EJSWebLoader.go(wv.getContext(), new EJSBean(url));
        // Defaults to closing one page; optInt falls back to 1 when the value is not a number.
        int popPageNumber = 1;
        if (params.has("popPageNumber")) {
            popPageNumber = params.optInt("popPageNumber", 1);
        }
        if (popPageNumber <= 1) {
            String resultData = params.optString("resultData");
            if (TextUtils.isEmpty(resultData)) {
                // Without "resultData" the current activity simply finishes; with it, the value is
                // returned to the previous activity as RESULT_OK with a "resultData" extra.
                request.getPageControl().getActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("resultData", resultData);
                request.getPageControl().getActivity().setResult(Activity.RESULT_OK, intent);
                request.getPageControl().getActivity().finish();
            }
        } else {
            List<Activity> activityList = FrmApplication.getInstance().getActivityList();
            Activity[] activityStack = new Activity[popPageNumber];
            if (activityList != null) {
                // Takes pages from the end of the activity list but never index 0, e.g. with 4
                // activities and popPageNumber 5 only indexes 3, 2 and 1 are finished, leaving the
                // others null.
                for (int i = 0; i < popPageNumber && i < activityList.size() - 1; i++) {
                    activityStack[i] = activityList.get(activityList.size() - i - 1);
                }
            }
            for (int i = 0; i < popPageNumber; i++) {
                Activity activity = activityStack[i];
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 退出app登录接口
     */
    public static void loginOut(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // Delegates the whole logout to the app manager; the page receives no callback.
        EpointAppManager.getInstance().logout();
    }

    public static void commonAppCallBack(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        // The stored target chooses the launch style: text without "://" is treated as a package
        // name, anything else as a URL scheme.
        String schemeName = ConfigStore.INSTANCE.getString("bzt_other_client_open_back_package_name");
        if (!schemeName.contains("://")) {
            try {
                String method = params.optString("method");
                String param = params.optString("params");
                String code = params.optString("code");
                Intent intent = new Intent();
                // The target activity is derived from the package name, e.g. "com.example.app"
                // becomes com.example.app.bztapi.BZTEntryActivity.
                intent.setComponent(new ComponentName(schemeName, schemeName + ".bztapi.BZTEntryActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("params", param);
                json.addProperty("method", method);
                // The returned data travels as one JSON string in the "bztprams" extra, holding
                // code, params and method from the page.
                intent.putExtra("bztprams", json.toString());
                wv.getContext().startActivity(intent);
                callbackContext.applySuccess();
                // The page is answered first and then its activity finishes, returning control to
                // the app that opened it.
                request.getPageControl().getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.applyFail("请检查包名或urlScheme是否正确!");
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // URL-scheme targets are launched with an implicit VIEW-less intent carrying only
                // the data URI.
                intent.setData(Uri.parse(schemeName));
                wv.getContext().startActivity(intent);
                callbackContext.applySuccess();
                request.getPageControl().getActivity().finish();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                callbackContext.applyFail("未安装app或urlScheme有误");
            }
        }
    }

    /**
     * 退出智通办
     */
    public static void goBackApp(final JsBridgeRequest request, EJSWebView wv, JSONObject params, final Callback callbackContext) {
        String mFormAppName = ConfigStore.INSTANCE.getString("bzt_other_client_open_form_app_name");
        String msg = params.optString("msg");
        // The dialog title shows the name of the calling app; one listener finishes the activity
        // hosting the WebView, which requires that context to be an Activity, and the other hands
        // control back to the calling app.
        DialogUtils.showDialog(wv.getContext(), wv.getContext().getString(R.string.bzt_dialog_tips),
                msg, false, wv.getContext().getString(R.string.bzt_dialog_stay_in), wv.getContext().getString(R.string.bzt_return) + mFormAppName,
                (dialog, which) -> {
                    ((Activity) wv.getContext()).finish();
                    dialog.dismiss();
                }, (dialog, which) -> {
                    // The target is read when the button is clicked, not when the dialog opens,
                    // and follows the same package-or-scheme rule and callbacks as
                    // commonAppCallBack.
                    String schemeName = ConfigStore.INSTANCE.getString("bzt_other_client_open_back_package_name");
                    if (!schemeName.contains("://")) {
                        try {
                            String method = params.optString("method");
                            String param = params.optString("params");
                            String code = params.optString("code");
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(schemeName, schemeName + ".bztapi.BZTEntryActivity"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            JsonObject json = new JsonObject();
                            json.addProperty("code", code);
                            json.addProperty("params", param);
                            json.addProperty("method", method);
                            intent.putExtra("bztprams", json.toString());
                            wv.getContext().startActivity(intent);
                            callbackContext.applySuccess();
                            request.getPageControl().getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.applyFail("请检查包名或urlScheme是否正确!");
                        }
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(schemeName));
                            wv.getContext().startActivity(intent);
                            callbackContext.applySuccess();
                            request.getPageControl().getActivity().finish();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            callbackContext.applyFail("未安装app或urlScheme有误");
                        }
                    }
                });
    }

    @Override
    public void callMethod(String action, JsBridgeRequest request, EJSWebView wv, JSONObject params, Callback callbackContext) {

        // Unknown actions fall through to the default branch and get no callback; each case name
        // must match an entry in provideMethodNames for the bridge to route it here.
        switch (action) {
            case "clearWebViewCache":
                clearWebViewCache(request, wv, params, callbackContext);
                break;
            case "loginOut":
                loginOut(request, wv, params, callbackContext);
                break;
            case "startWXPay":
                startWXPay(request, wv, params, callbackContext);
                break;
            case "commonAppCallBack":
                commonAppCallBack(request, wv, params, callbackContext);
                break;
            case "skipOpenPage":
                skipOpenPage(request, wv, params, callbackContext);
                break;
            case "goBackApp":
                goBackApp(request, wv, params, callbackContext);
                break;
            case "startAPVerify":
                startAPVerify(request, wv, params, callbackContext);
                break;
            case "AlipayFaceIdentify":
                AlipayFaceIdentify(request, wv, params, callbackContext);
                break;
            case "reloadHomeView":
                reloadHomeView(request, wv, params, callbackContext);
                break;
            case "compressImage":
                compressImage(request, wv, params, callbackContext);
                break;
            case "saveEncPIN":
                saveEncPIN(request, wv, params, callbackContext);
                break;
            case "getEncPIN":
                getEncPIN(request, wv, params, callbackContext);
                break;
            case "compareEncPIN":
                compareEncPIN(request, wv, params, callbackContext);
                break;
            case "ifSaveEncPIN":
                ifSaveEncPIN(request, wv, params, callbackContext);
                break;
            case "clearPin":
                clearPin(request, wv, params, callbackContext);
                break;
            case "getURLScheme":
                getURLScheme(request, wv, params, callbackContext);
                break;
            case "tencentFaceVerity":
                tencentFaceVerity(request, wv, params, callbackContext);
                break;
            case "setStatusBarFontIconDark":
                setStatusBarFontIconDark(request, wv, params, callbackContext);
                break;
            case "launchWXMiniProgram":
                launchWXMiniProgram(request, wv, params, callbackContext);
                break;

            case "mqttReconnect":
                mqttReconnect(request, wv, params, callbackContext);
                break;
            case "mqttDisconnect":
                mqttDisconnect(request, wv, params, callbackContext);
                break;
            case "addCalendarEvent":
                addCalendarEvent(request, wv, params, callbackContext);
                break;
            case "saveBase64Image":
                saveBase64Image(request, wv, params, callbackContext);
                break;
            case "wxMiniProgramsCall":
                wxMiniProgramsCall(request, wv, params, callbackContext);
                break;

            case "getContactsContract":
                getContactsContract(request, wv, params, callbackContext);
                break;
            //认证指纹接口
            case "isHardwareDetected":
                isHardwareDetected(request, wv, params, callbackContext);
                break;
            case "hasEnrolledFingerprints":
                hasEnrolledFingerprints(request, wv, params, callbackContext);
                break;
            case "setFingerprint":
                setFingerprint(request, wv, params, callbackContext);
                break;
            case "verifyFingerprint":
                verifyFingerprint(request, wv, params, callbackContext);
                break;
            case "getFingerprintStatus":
                getFingerprintStatus(request, wv, params, callbackContext);
                break;
            case "setFingerprintStatus":
                setFingerprintStatus(request, wv, params, callbackContext);
                break;

            case "loadBZT":
                loadBZT(request, wv, params, callbackContext);
                break;
            default:
                break;
        }

    }

    @Override
    public ArrayList<String> provideMethodNames() {
        // Lists the action names this bridge accepts; each one has a matching case in callMethod,
        // and an action added there must also be added here.
        ArrayList<String> result = new ArrayList<>();
        result.add("clearWebViewCache");
        result.add("loginOut");
        result.add("startWXPay");
        result.add("commonAppCallBack");
        result.add("skipOpenPage");
        result.add("goBackApp");
        result.add("startAPVerify");
        result.add("AlipayFaceIdentify");
        result.add("reloadHomeView");
        result.add("compressImage");
        result.add("saveEncPIN");
        result.add("getEncPIN");
        result.add("compareEncPIN");
        result.add("ifSaveEncPIN");
        result.add("clearPin");
        result.add("getURLScheme");
        result.add("tencentFaceVerity");
        result.add("setStatusBarFontIconDark");
        result.add("launchWXMiniProgram");
        result.add("mqttReconnect");
        result.add("mqttDisconnect");
        result.add("addCalendarEvent");
        result.add("saveBase64Image");
        result.add("wxMiniProgramsCall");
        result.add("getContactsContract");
        //认证指纹接口
        result.add("isHardwareDetected");
        result.add("hasEnrolledFingerprints");
        result.add("setFingerprint");
        result.add("verifyFingerprint");
        result.add("getFingerprintStatus");
        result.add("setFingerprintStatus");

        result.add("loadBZT");
        return result;
    }
}
