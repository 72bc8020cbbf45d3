/*
 * Static helpers shared across the app for startup configuration, push-status reporting, hex
 * digests, password rules, certificate operation and error codes, and small UI and badge tweaks.
 * Most methods read or write the process-wide ConfigStore.INSTANCE or look up ICommonInfoProvider
 * through ServiceLocator, so their results depend on what those hold at call time. initAppConfig
 * rewrites values such as bztParams, ejs_clientId and key_userToken that are already in
 * ConfigStore. checkFirstStart calls refreshAppData on the first launch only, and that work runs
 * on a background thread. Certificate failures are turned into text by getCertErrorMessage, which
 * appends getCertOperCode's two-digit code to its own CY code.
 */
package app.util;

import app.base.main.util.AppUpdater;

import me.leolin.shortcutbadger.ShortcutBadger;
import retrofit2.Call;
import okhttp3.ResponseBody;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.workarea.bzt.plugin.sso.BztSsoModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.portal.BztParamsHandler;
import app.core.callback.ResponseCallback;
import app.common.device.DeviceInfo;
import log.tree.Logger;
import lib.core.frame.common.helper.ConfigManager;
import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.KeyboardUtil;
import app.card.launcher.AppLauncher;
import base.frame.cert.sdk.helper.CertSdk;
import lib.frame.ui.component.lockfinger.util.FingerprintHelper;
import service.locator.ServiceLocator;
import base.core.app.support.util.EjsUtil;


public class AppHelper {
    /**
     * Rebuilds startup settings from stored values: it clears several ejs_ flags, copies
     * ejs_clientId into oauth-client-id, saves the parsed bztParams, points the common-info
     * provider at ejs_bztPlatformUrl and restores a saved login token.
     */
    public static void initAppConfig() {
        ConfigStore config = ConfigStore.INSTANCE;
        config.putString("ejs_isByt", "");
        config.putString("oauth-client-id", config.getString("ejs_clientId"));
        config.putString("ejs_thirdEmp", "");
        config.putString("ejs_bytTabList", "");
        config.putString("ejs_thirdapp", "");

        ICommonInfoProvider infoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
        BztParamsHandler paramsHandler = new BztParamsHandler();
        // bztParams is parsed as a JSON object whose top-level keys are matched against
        // ejs_areacode, so a stored area code with no matching key is blanked out before the
        // params are saved.
        JsonObject bztParams = new JsonParser().parse(config.getString("bztParams")).getAsJsonObject();
        if (!bztParams.has(config.getString("ejs_areacode"))) {
            config.putString("ejs_areacode", "");
        }
        paramsHandler.saveParams(bztParams);
        infoProvider.initEMPParams();
        infoProvider.setPlatformRestUrl(config.getString("ejs_bztPlatformUrl"));
        AppLauncher.Companion.setPlatformRestUrl(null);
        String tokenBean = config.getString("key_userToken");
        // key_userToken holds the token as JSON; when it is empty, setTokenBean is not called at
        // all.
        if (!TextUtils.isEmpty(tokenBean)) {
            Gson gson = new Gson();
            BztSsoModel.getInstance().setTokenBean(gson.fromJson(tokenBean, TokenBean.class));
        }
    }

    /**
     * @功能：推送设置
     */
    public static void updatePushStatus(String status) {
        // A null Call means no request is sent and pushStatus is left as it is.
        Call<ResponseBody> call = BztApiCall.updateDeviceNum(status);
        if (call != null) {
            new SimpleRequest(call, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resbean) {
                    // Success stores pushStatus "0" when status is "clean" and "1" for any other
                    // status.
                    if (TextUtils.equals("clean", status)) {
                        ConfigStore.INSTANCE.putString("pushStatus", "0");
                    } else {
                        ConfigStore.INSTANCE.putString("pushStatus", "1");
                    }
                }

                @Override
                public void onFailure(int errorCode, String message, JsonObject errorBean) {
                    // On failure only a "clean" request still records "0"; any other status leaves
                    // the stored pushStatus unchanged.
                    if (TextUtils.equals("clean", status)) {
                        ConfigStore.INSTANCE.putString("pushStatus", "0");
                    }
                }
            }).call();
        }
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. If the digest cannot be
     * created, the input comes back unhashed, and a null message also lands in the catch and comes
     * back as null.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Appends two hex characters per byte, so n bytes give 2n characters and an empty array gives
     * an empty string.
     */
    public static String bytesToHex(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (byte aB : b) {
            buf.append(byteToHex(aB));
        }
        return buf.toString();
    }

    public static String byteToHex(byte b) {
        // Bytes are signed, so negative values are moved into 0..255 before being split into high
        // and low nibbles; for example, -1 becomes 255, which gives 15 and 15 and so "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Lowercase digits indexed by nibble value 0 to 15; the array is final but its entries are
     * mutable, so changing one would change every hex string built by byteToHex.
     */
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};


    public static boolean isSecurityEnabled() {
        // Reads VERSION_NAME from the app's BuildConfig by reflection rather than through a
        // compile-time reference.
        Object versionName = ReflectUtil.getField("com.quaralia.app.BuildConfig", "VERSION_NAME");
        // Versions are compared part by part as numbers against "7.3.8". Below that, the result is
        // false without reading params.
        if (AppUpdater.compareVersion(versionName.toString(), "7.3.8") >= 0) {
            return ConfigManager.getInstance().getParamsBean().isSecurityEnable();
        }
        return false;
    }

    /**
     * Null is ignored. Consuming long clicks and returning false from onCreateActionMode keep the
     * text-selection action bar from appearing; any exception is only printed.
     */
    public static void disableTextSelection(EditText editText) {
        if (null == editText) {
            return;
        }
        try {
            editText.setOnLongClickListener(v -> true);
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUniqueDeviceKey() {
        // Returns null when the provider's user info has no userguid.
        String userguid = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
        if (TextUtils.isEmpty(userguid)) return null;
        String deviceId = KeyboardUtil.getDeviceId(AppContext.getApplication());
        if (TextUtils.isEmpty(deviceId)) {
            // Without a device id, a fresh random UUID is used, so the key then differs on every
            // call, as in "u1_" followed by a new UUID.
            deviceId = UUID.randomUUID().toString();
        }
        return userguid + "_" + deviceId;
    }

    /**
     * 获取证书操作操作码
     */
    public static String getCertOperCode(String oper) {
        // Maps a certificate SDK operation name to a two-digit code, "01" to "32" in switch order,
        // and any unknown name gives "33". oper must be non-null, because switching on a null
        // String throws NullPointerException.
        String operCode;
        switch (oper) {
            case "getCertOperInstance":
                operCode = "01";
                break;
            case "getSignatureInstance":
                operCode = "02";
                break;
            case "getAsymmetricInstance":
                operCode = "03";
                break;
            case "applyEnterpriseCert":
                operCode = "04";
                break;
            case "applyUserCert":
                operCode = "05";
                break;
            case "genEnterpriseCSR":
                operCode = "06";
                break;
            case "genUserCSR":
                operCode = "07";
                break;
            case "saveCert":
                operCode = "08";
                break;
            case "exportUserCert":
                operCode = "09";
                break;
            case "exportExChangeUserCert":
                operCode = "10";
                break;
            case "updateCert":
                operCode = "11";
                break;
            case "getCertInfo":
                operCode = "12";
                break;
            case "signData":
                operCode = "13";
                break;
            case "signDataP7":
                operCode = "14";
                break;
            case "pubKeyEncrypt":
                operCode = "15";
                break;
            case "priKeyDecrypt":
                operCode = "16";
                break;
            case "item_priKeyDecrypt":
                operCode = "17";
                break;
            case "priKeyLoopDecrypt":
                operCode = "18";
                break;
            case "item_priKeyLoopDecrypt":
                operCode = "19";
                break;
            case "delayCert":
                operCode = "20";
                break;
            case "blooenPriKeyDecrypt":
                operCode = "21";
                break;
            case "item_blooenPriKeyDecrypt":
                operCode = "22";
                break;
            case "setPinCacheStatus":
                operCode = "23";
                break;
            case "getPinCacheStatus":
                operCode = "24";
                break;
            case "getSerialList":
                operCode = "25";
                break;
            case "getCertList":
                operCode = "26";
                break;
            case "getCertDetailInfo":
                operCode = "27";
                break;
            case "reApplyEnterpriseCert":
                operCode = "28";
                break;
            case "reApplyUserCert":
                operCode = "29";
                break;
            case "modifyPIN":
                operCode = "30";
                break;
            case "deleteKey":
                operCode = "31";
                break;
            case "initSdk":
                operCode = "32";
                break;
            default:
                operCode = "33";
                break;
        }
        return operCode;
    }

    /**
     * 获取证书错误信息
     *
     * @param errorCode 返回码
     * @param msg       返回信息
     * @param operCode  操作方法
     */
    public static String getCertErrorMessage(String errorCode, String msg, String operCode) {
        // Maps an SDK error code such as "b000001" to a CY code, with unknown codes giving
        // "CY2086". The third argument is treated as an operation name, since it goes through
        // getCertOperCode to produce the two-digit suffix.
        String code;
        switch (errorCode) {
            case "b000001":
                code = "CY2001";
                break;
            case "b000002":
                code = "CY2002";
                break;
            case "b000003":
                code = "CY2003";
                break;
            case "b000004":
                code = "CY2004";
                break;
            case "b000005":
                code = "CY2005";
                break;
            case "b000006":
                code = "CY2006";
                break;
            case "b000007":
                code = "CY2007";
                break;
            case "b000008":
                code = "CY2008";
                break;
            case "b000009":
                code = "CY2009";
                break;
            case "b00000a":
                code = "CY2010";
                break;
            case "b00000b":
                code = "CY2011";
                break;
            case "b00000c":
                code = "CY2012";
                break;
            case "b00000d":
                code = "CY2013";
                break;
            case "b00000f":
                code = "CY2014";
                break;
            case "b000010":
                code = "CY2015";
                break;
            case "b000011":
                code = "CY2016";
                break;
            case "b000012":
                code = "CY2017";
                break;
            case "b000013":
                code = "CY2018";
                break;
            case "b000014":
                code = "CY2019";
                break;
            case "b000015":
                code = "CY2020";
                break;
            case "b000016":
                code = "CY2021";
                break;
            case "b000017":
                code = "CY2022";
                break;
            case "b000018":
                code = "CY2023";
                break;
            case "b000019":
                code = "CY2024";
                break;
            case "b00001a":
                code = "CY2025";
                break;
            case "b00001b":
                code = "CY2026";
                break;
            case "b00001c":
                code = "CY2027";
                break;
            case "b00001d":
                code = "CY2028";
                break;
            case "b00001e":
                code = "CY2029";
                break;
            case "b00001f":
                code = "CY2030";
                break;
            case "b000020":
                code = "CY2031";
                break;
            case "b000021":
                code = "CY2032";
                break;
            case "b000022":
                code = "CY2033";
                break;
            case "b000023":
                code = "CY2034";
                break;
            case "b000024":
                code = "CY2035";
                break;
            case "b000025":
                code = "CY2036";
                break;
            case "b000026":
                code = "CY2037";
                break;
            case "b000027":
                code = "CY2038";
                break;
            case "b000028":
                code = "CY2039";
                break;
            case "b000029":
                code = "CY2040";
                break;
            case "b00002a":
                code = "CY2041";
                break;
            case "b00002b":
                code = "CY2042";
                break;
            case "b00002c":
                code = "CY2043";
                break;
            case "b00002d":
                code = "CY2044";
                break;
            case "b00002e":
                code = "CY2045";
                break;
            case "b00002f":
                code = "CY2046";
                break;
            case "b000030":
                code = "CY2047";
                break;
            case "b000031":
                code = "CY2048";
                break;
            case "b000032":
                code = "CY2049";
                break;
            case "b000033":
                code = "CY2050";
                break;
            case "b000034":
                code = "CY2051";
                break;
            case "b000035":
                code = "CY2052";
                break;
            case "b000036":
                code = "CY2053";
                break;
            case "b000037":
                code = "CY2054";
                break;
            case "b000039":
                code = "CY2055";
                break;
            case "b00003a":
                code = "CY2056";
                break;
            case "b00003b":
                code = "CY2057";
                break;
            case "b00003c":
                code = "CY2058";
                break;
            case "b00003d":
                code = "CY2059";
                break;
            case "b00003e":
                code = "CY2060";
                break;
            case "b00003f":
                code = "CY2061";
                break;
            case "b000040":
                code = "CY2062";
                break;
            case "b000041":
                code = "CY2063";
                break;
            case "b000042":
                code = "CY2064";
                break;
            case "b000043":
                code = "CY2065";
                break;
            case "b000044":
                code = "CY2066";
                break;
            case "b000045":
                code = "CY2067";
                break;
            case "b000046":
                code = "CY2068";
                break;
            case "b000047":
                code = "CY2069";
                break;
            case "b000048":
                code = "CY2070";
                break;
            case "b000049":
                code = "CY2071";
                break;
            case "b00004a":
                code = "CY2072";
                break;
            case "b00004b":
                code = "CY2073";
                break;
            case "b00004c":
                code = "CY2074";
                break;
            case "b00004d":
                code = "CY2075";
                break;
            case "b00004e":
                code = "CY2076";
                break;
            case "b00004f":
                code = "CY2077";
                break;
            case "b000050":
                code = "CY2078";
                break;
            case "b000051":
                code = "CY2079";
                break;
            case "b000052":
                code = "CY2080";
                break;
            case "b000053":
                code = "CY2081";
                break;
            case "b000054":
                code = "CY2082";
                break;
            case "b000055":
                code = "CY2083";
                break;
            case "b000056":
                code = "CY2084";
                break;
            case "b000057":
                code = "CY2085";
                break;
            default:
                code = "CY2086";
                break;
        }
        // Only CY2043 and CY2044 keep the SDK's own message. For example, "b00002c" with
        // "signData" gives "CY204313，" followed by msg, while "b000001" with "initSdk" gives
        // "CY200132" followed by the fixed contact-support text.
        if (TextUtils.equals("CY2043", code) || TextUtils.equals("CY2044", code)) {
            return code + getCertOperCode(operCode) + "，" + msg;
        } else {
            return code + getCertOperCode(operCode) + "，证书操作失败，请联系客服";

        }
    }


    /**
     * Reads assets/secret.html into one string. readLine drops line breaks, so lines are joined
     * directly, and any failure returns an empty string.
     */
    public static String readSecretHtml(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getResources().getAssets();
            try (InputStreamReader inputStream = new InputStreamReader(assetManager.open("secret.html"));
                 BufferedReader bufferedReader = new BufferedReader(inputStream)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return builder.toString();
    }

    /**
     * 获取用户证书列表
     */
    public static List<CertInfo> getCertList(Context context) {
        // Starts as an empty list, so callers get an empty list rather than null when the SDK
        // returns no UserCert or throws.
        List<CertInfo> beanList = new ArrayList<>() ;
        try {
            UserCert userCert = CertSdk.getInstance().setContext(context).getUserList();
            if (userCert != null)
                beanList =  userCert.getCertList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beanList;
    }

    public static String getAppVersion() {
        return DeviceInfo.getVersionName(AppContext.getApplication());
    }

    /**
     * Stores code as a string under "code", always passes 0 as the callback's first argument
     * whatever code is, and passes message unchanged.
     */
    public static void callbackResult(int code, String message, Callback callback) {
        HashMap<String, String> result = new HashMap<>();
        result.put("code", code + "");
        callback.apply(0, message, result);

    }


    /**
     * Finishes every tracked activity that is not already finishing, except MainActivity and
     * EJSWebLoader, which are matched by component class name and stay open.
     */
    public static void finishOtherActivities() {
        List<Activity> activities = EpointAppManager.getInstance().getActivityList();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                if (!TextUtils.equals(MainActivity.class.getName(), activity.getComponentName().getClassName()) &&
                        !TextUtils.equals(EJSWebLoader.class.getName(), activity.getComponentName().getClassName())) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 判断是否启用指纹解锁功能
     */
    public static boolean isFingerLockEnabled() {
        // Returns true only when fingerprint hardware is available and the current user's
        // start-lock key stores "1"; any other stored value means the lock is off.
        boolean fingerSupport = FingerprintHelper.isAvailable();
        if (!fingerSupport) {
            return false;
        }
        return "1".equals(ConfigStore.INSTANCE.getString(AppHelper.getStartLockFingerKey()));
    }

    public static boolean isFromInitActivity() {
        return TextUtils.equals("1", ConfigStore.INSTANCE.getString("is_from_initActivity"));
    }


    //验证密码的复杂度
    public static boolean isComplexPassword(String password) {
        // The default pattern needs at least 8 characters and rejects strings made only of
        // lowercase letters, only uppercase letters, only digits or only the listed symbols; for
        // example, "abcdefgh" fails and "abcd1234" passes. A non-empty ComplexPassWord_HuiYuan
        // value replaces this pattern entirely.
        String pattern = "^((?![a-z]+$)(?![A-Z]+$)(?!\\d+$)(?![.!@#$%^&*#?_]+$)).{8,}$";
        String configuredPattern = ConfigStore.INSTANCE.getString("ComplexPassWord_HuiYuan");
        if (!TextUtils.isEmpty(configuredPattern)) {
            pattern = configuredPattern;
        }
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // matches requires the whole string to fit, so a configured pattern behaves as if it were
        // anchored at both ends.
        return  password.matches(pattern);

    }


    public static boolean isTestPackage() {
        // Returns true only when the running package name equals the test build's package name.
        return TextUtils.equals("com.quaralia.mobileframenew.mshield.test", AppContext.getApplication().getPackageName());
    }

    public static void loadSecretHtml(Context context,WebView webView, String html) {
        String paramHtml = AppHelper.readSecretHtml(context);
        // The asset is a format template in which html replaces %s, so any literal percent sign in
        // the file must be written as %% or format may throw.
        paramHtml = String.format(paramHtml, html);
        // A null base URL makes the page load as about:blank, so relative links do not resolve
        // against any site.
        webView.loadDataWithBaseURL(null, paramHtml, "text/html", "utf-8", null);
    }


    /** A password the server takes: 8 to 16 characters with both letters and digits. */
    public static boolean isPasswordValid(String password) {
        // For example, "abc12345" passes, "abcdefgh" fails for lack of a digit, a 17-character
        // string fails the length bound, and null returns false.
        return password != null && password.matches("^(?=.*[A-Za-z])(?=.*\\d).{8,16}$");
    }

    public static String getTextValue(EditText editText) {
        // Returns an empty string for a null field or empty text, never null.
        if (editText != null) {
           Editable editable= editText.getText();
            if (!TextUtils.isEmpty(editable)) {
                return editable.toString();
            }
        }
        return "";
    }

    //检查是否第一次进应用
    public static void checkFirstStart(Context context) {
        try {
            // FIRSTStart defaults to true, so only the first call on a fresh install sees true. It
            // is set to false before the refresh, and apply updates the in-memory preferences at
            // once, so later calls skip the refresh.
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_APP_TAG", Context.MODE_PRIVATE);
            boolean firstStart = sharedPreferences.getBoolean("FIRSTStart", true);
            if (firstStart) {
                sharedPreferences.edit().putBoolean("FIRSTStart", false).apply();
                AppHelper.refreshAppData(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除应用角标
    public static void clearBadge(Context context) {
        try {
            // Clears the count through ShortcutBadger, then also asks a launcher badge provider
            // directly, sending the package, the launcher activity class and badgenumber 0.
            ShortcutBadger.applyCount(context, 0);
            String packageName = "com.quaralia.app";
            String className = "com.quaralia.app.view.InitActivity";
            Bundle extras = new Bundle();
            extras.putString("package", packageName);
            extras.putString("class", className);
            extras.putInt("badgenumber", 0);

            // ContentResolver.call exists only from API 11, which is why the version is checked
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);

            }
        } catch (Exception e) {
            // Any exception, for instance when that launcher provider is absent, is only printed
            // and logged, so clearBadge never throws.
            e.printStackTrace();
            Logger.e("pushXINGGE", "setBadgeNum: catch into");
        }
    }

    public static String getCertLockFingerKey() {
        // Builds a per-user preference key; for example, loginid "u1" gives
        // "u1_SET_Cert_LockFinger". The start-lock key below differs only in its middle word.
        return String.format("%s_SET_Cert_LockFinger", ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid"));
    }

    public static String getStartLockFingerKey() {
        return String.format("%s_SET_Start_LockFinger", ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid"));
    }

    /**
     * @param data <String>
     * @return SHA1字符串
     */
    public static String sha1Hex(final String data) {
        // Null or empty input returns null, and so does a failure to create the digest.
        if (data == null || data.length() == 0) return null;
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = digest.digest();
            int j = bytes.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : bytes) {
                // Each byte is sign-extended to int, shifted and masked down to its high nibble,
                // then masked to its low nibble; for example, 0xAB gives 'a' then 'b'. A 20-byte
                // SHA-1 digest yields 40 characters.
                str[k++] = hex[byte0 >>> 4 & 0xf];
                str[k++] = hex[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void refreshAppData(Context context) {
        // Each call starts a new thread. initEjs always runs, while refreshEjs runs only when the
        // stored ejs_lastappversion differs from the current version name; the new version is then
        // saved so later launches skip the refresh.
        new Thread(new Runnable() {

            @Override
            public void run() {
                EjsUtil.initEjs(AppContext.getApplication());
                ConfigStore config = ConfigStore.INSTANCE;
                if (!config.getString("ejs_lastappversion").equals(DeviceInfo.getVersionName(context))) {
                    EjsUtil.refreshEjs(AppContext.getApplication());
                    config.putString("ejs_lastappversion", DeviceInfo.getVersionName(context));
                }
            }
        }).start();
    }


}
