/*
 * Exposes native runtime services to web pages through the JS bridge: each name from
 * provideMethodNames is routed by callMethod's switch to a handler with one shared signature, and
 * handlers answer the page through the Callback with a result map or a failure message. App,
 * platform and user facts come from one ICommonInfoProvider held by the instance. One-shot
 * location asks for permission, tries a map plugin, then falls back to the system LocationManager
 * and, on request, a reverse-geocoding HTTP call. Continuous location asks for permission, warns
 * about battery use, animates an indicator and hands off to LocationManager2, which
 * stopLocationUpdate later stops with the same user and app id.
 */
package com.quaralia.ejs.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.gis.MyLatLngPoint;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSApiEnable;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import lib.frame.bridge.api.BaiduMapApi;
import app.network.offline.LocationManager2;
import lib.frame.bridge.log.LogMessage;
import platform.module.web.bridge.JsBridgeRequest;
import lib.frame.bridge.view.fragment.EJSFragment;
import app.core.callback.ResponseCallback;
import app.core.net.RetrofitFactory;
import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.DeviceInfo;
import lib.frame.common.util.device.JsonResponseParser;
import base.framework.common.util.io.FileUtils;
import lib.frame.common.util.gis.CoordinateConverter;
import lib.frame.common.util.gis.CoordinatePointTransformer;
import app.common.permission.PermissionRequester;
import log.core.Logger2;
import service.locator.ServiceLocator;
import lib.ui.widget.dialog.alert.check.CheckBoxDialog;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 运行态相关
 */
public class RuntimeApi implements IBridgeImpl {

    /**
     * jsBridge注册的类名
     */
    public static String RegisterName = "runtime";

    /**
     * Looked up from the service locator when each instance is created; the app key, platform URL,
     * security and platform type, plugin flags and the login user all come from it.
     */
    private final ICommonInfoProvider sCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    /**
     * Names the bridge registers for this class. Each one needs a matching case in callMethod, or
     * a call for it reaches the empty default branch and the page's callback is never answered.
     */
    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("getAppKey");
        list.add("getPlatformUrl");
        list.add("launchApp");
        list.add("getAppVersion");
        list.add("getEjsVersion");
        list.add("getPluginVersion");
        list.add("checkUpdate");
        list.add("getGeolocation");
        list.add("clearCache");
        list.add("clipboard");
        list.add("openUrl");
        list.add("log");
        list.add("logPanel");
        list.add("isApplicationExist");
        list.add("openSetting");
        list.add("securityType");
        list.add("platform");
        list.add("pluginIsEnable");
        list.add("canIUse");
        list.add("startLocationUpdate");
        list.add("stopLocationUpdate");
        return list;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // Exact, case-sensitive string match; an unknown name is ignored without any callback.
        switch (method) {
            case "getAppKey":
                getAppKey(request, webView, params, callback);
                break;
            case "getPlatformUrl":
                getPlatformUrl(request, webView, params, callback);
                break;
            case "launchApp":
                launchApp(request, webView, params, callback);
                break;
            case "getAppVersion":
                getAppVersion(request, webView, params, callback);
                break;
            case "getEjsVersion":
                getEjsVersion(request, webView, params, callback);
                break;
            case "getPluginVersion":
                getPluginVersion(request, webView, params, callback);
                break;
            case "checkUpdate":
                checkUpdate(request, webView, params, callback);
                break;
            case "getGeolocation":
                getGeolocation(request, webView, params, callback);
                break;
            case "clearCache":
                clearCache(request, webView, params, callback);
                break;
            case "clipboard":
                clipboard(request, webView, params, callback);
                break;
            case "openUrl":
                openUrl(request, webView, params, callback);
                break;
            case "log":
                log(request, webView, params, callback);
                break;
            case "logPanel":
                logPanel(request, webView, params, callback);
                break;
            case "isApplicationExist":
                isApplicationExist(request, webView, params, callback);
                break;
            case "openSetting":
                openSetting(request, webView, params, callback);
                break;
            case "securityType":
                securityType(request, webView, params, callback);
                break;
            case "platform":
                platform(request, webView, params, callback);
                break;
            case "pluginIsEnable":
                pluginIsEnable(request, webView, params, callback);
                break;
            case "canIUse":
                canIUse(request, webView, params, callback);
                break;
            case "startLocationUpdate":
                startLocationUpdate(request, webView, params, callback);
                break;
            case "stopLocationUpdate":
                stopLocationUpdate(request, webView, params, callback);
                break;
            default:
                break;
        }
    }

    /**
     * 获取AppKey
     */
    public void getAppKey(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("appKey", sCommonInfoProvider.getAppKey());
        callback.applySuccess(result);
    }

    /**
     * 获取平台地址url
     */
    public void getPlatformUrl(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("platformUrl", sCommonInfoProvider.getPlatformRestUrl());
        callback.applySuccess(result);
    }

    /**
     * 启动其他App
     */
    public void launchApp(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // optString turns a missing key into an empty string, so the emptiness checks below cover
        // both absent and blank values.
        String pkgName = params.optString("packageName");
        String clsName = params.optString("className");
        String actionName = params.optString("actionName");
        String scheme = params.optString("scheme");
        String data = params.optString("data");
        Intent intent = null;
        try {
            // Only the first non-empty of package, action and scheme builds the intent, in that
            // order; e.g. packageName "x" together with scheme "y" launches x and ignores y.
            if (!TextUtils.isEmpty(pkgName)) {
                intent = DeviceInfo.getLaunchIntent(request.getPageControl().getActivity(), pkgName, clsName);
            } else if (!TextUtils.isEmpty(actionName)) {
                intent = new Intent(actionName);
            } else if (!TextUtils.isEmpty(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            }
            if (intent != null) {
                if (!TextUtils.isEmpty(data)) {
                    // The payload travels as a string extra named "data" on whichever intent was
                    // built.
                    intent.putExtra("data", data);
                }
                request.getPageControl().getActivity().startActivity(intent);
                callback.applySuccess();
            } else {
                // Reached when none of packageName, actionName or scheme was given.
                callback.applyFail(request.getPageControl().getContext().getString(R.string.status_request_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(e.getMessage());
        }
    }

    /**
     * 获取当前App版本号
     */
    public void getAppVersion(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("version", DeviceInfo.getVersionName(request.getPageControl().getActivity()));
        callback.applySuccess(result);
    }

    /**
     * 获取当前EJS版本
     */
    public void getEjsVersion(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>(1);
        // Fixed value returned as is, not read from build configuration.
        result.put("version", "4.2.2.33-sp8");
        callback.applySuccess(result);
    }

    /**
     * 获取插件版本号
     */
    public void getPluginVersion(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        String pluginName = params.optString("pluginName");
        String version = "";
        if (!TextUtils.isEmpty(pluginName)) {
            // Reads VERSION_NAME by reflection from the plugin's generated BuildConfig in package
            // com.quaralia.<pluginName>; the cast assumes that field is a String.
            version = (String) ReflectUtil.getField("com.quaralia." + pluginName + ".BuildConfig", "VERSION_NAME");
        }
        Map<String, Object> result = new HashMap<>();
        // An empty plugin name and a null from reflection both answer an empty version instead of
        // failing.
        result.put("version", version != null ? version : "");
        callback.applySuccess(result);
    }

    /**
     * 检查App版本更新
     */
    @Deprecated
    public void checkUpdate(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // Fails on every call and does no work.
        callback.applyFail("V3.1.7开始不再提供");
    }

    /**
     * 获取地理位置（经纬度）
     */
    public void getGeolocation(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // Only the string "1" turns on address details. coordinate defaults to 1; with 1 the
        // plugin's coordinates pass through unchanged and the system fallback reports gcj02, any
        // other value yields wgs84.
        boolean isShowDetail = "1".equals(params.optString("isShowDetail", "0"));
        int coordinate = params.optInt("coordinate", 1);
        // The permission result arrives later in this lambda; requestLocation returns Unit because
        // the requester takes a Kotlin function.
        PermissionRequester.INSTANCE.requestLocation(request.getPageControl().getFragment().getChildFragmentManager(), granted -> requestLocation(request, webView, callback, isShowDetail, coordinate, granted));
    }

    /**
     * 定位权限申请结果：优先走地图插件定位，失败时退回系统定位
     */
    private Unit requestLocation(JsBridgeRequest request, EJSWebView webView, Callback callback, boolean isShowDetail, int coordinate, Boolean granted) {
        if (granted) {
            Map<String, String> data = new HashMap<>();
            data.put("method", "location");
            // Asks the map plugin for a single fix with method "location"; a null response, a
            // failure or a "no fix" marker all fall back to gpsLocation, so the page gets one
            // answer either way.
            PluginRouter.getInstance().callByPath(request.getPageControl().getContext(), "baidumap.provider.location", data, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response == null) {
                        gpsLocation(request, webView, callback, isShowDetail, coordinate);
                        return;
                    }
                    double longitude = response.get("longitude").getAsDouble();
                    double latitude = response.get("latitude").getAsDouble();
                    // Double.MIN_VALUE is the smallest positive double, not the most negative one;
                    // the code treats it as the plugin's marker for no fix.
                    if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE) {
                        gpsLocation(request, webView, callback, isShowDetail, coordinate);
                    } else {
                        // 非 gcj02 输出时统一转换为 wgs84
                        if (coordinate != 1) {
                            // A response labelled gcj02 is converted from gcj02; any other or
                            // missing label is treated as bd09, e.g. a response without
                            // "coordinate" goes through bd09ToWgs84.
                            if (response.has("coordinate") && TextUtils.equals("gcj02", response.get("coordinate").getAsString())) {
                                double[] locations = CoordinateConverter.gcj02ToWgs84(longitude, latitude);
                                response.addProperty("longitude", locations[0]);
                                response.addProperty("latitude", locations[1]);
                            } else {
                                double[] locations = CoordinateConverter.bd09ToWgs84(longitude, latitude);
                                response.addProperty("longitude", locations[0]);
                                response.addProperty("latitude", locations[1]);
                            }
                            // The label is rewritten so the page sees the system the numbers are
                            // now in.
                            response.addProperty("coordinate", "wgs84");
                        }
                        // When coordinate is 1 the plugin's JSON, including its own coordinate
                        // label, is returned unmodified.
                        callback.applySuccess(response);
                    }
                }

                @Override
                public void onFailure(int errorType, String errorMsg, JsonObject response) {
                    gpsLocation(request, webView, callback, isShowDetail, coordinate);
                }
            });
        } else {
            // Denied permission fails at once, without trying the plugin or the system location.
            callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_no_permission));
        }

        // Java callers may return null for a Kotlin Unit result.
        return null;
    }

    /**
     * 定位权限申请结果：开启连续定位
     */
    private Unit requestLocationConsent(String appid, JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback, Boolean granted) {
        // Runs after the permission request in startLocationUpdate; on grant it warns, shows the
        // indicator and starts tracking, on denial it fails the call.
        if (granted) {
            String userId = sCommonInfoProvider.getUserInfo().optString("loginid");
            // The key combines login id and app id, so "don't remind again" ticked by one user in
            // one app leaves the warning in place for other users and apps.
            String key = userId + "_" + appid + "_dialog_show";
            String show = ConfigStore.INSTANCE.getString(key);
            // The warning is skipped only when the stored flag is exactly "1".
            if (!show.equals("1")) {
                CheckBoxDialog builder = new CheckBoxDialog(request.getPageControl().getActivity());
                builder.setCheckBoxText("不再提示");
                builder.setMessage("开启实时定位功能，将会持续造成APP耗电问题，请谨慎使用。");
                builder.setCancelable(false);
                // The flag is saved only when the box is ticked at confirmation; the dialog is not
                // cancelable, so this button is the way it closes.
                builder.setPositiveButton("确定", (dialog, which) -> {
                    if (builder.isChecked()) {
                        ConfigStore.INSTANCE.putString(key, "1");
                    }
                    dialog.dismiss();
                });
                builder.show();
            }
            // The code below runs straight after show() and does not depend on the button, so
            // tracking starts whether or not the warning was read.
            if (request instanceof EJSFragment) {
                // A fragment host shows a pulsing location icon in its title bar's "more" slot;
                // other hosts let the web view run its own animation. stopLocationUpdate undoes
                // both.
                EJSFragment fragment = (EJSFragment) request;
                ImageView titleBarMore = fragment.getTitleBar().getMoreIv();
                titleBarMore.setImageResource(R.mipmap.img_location);
                Animation animation = AnimationUtils.loadAnimation(request.getPageControl().getActivity(), R.anim.epth5_nav_right_view_alpha);
                titleBarMore.startAnimation(animation);
            } else {
                webView.startLocationAnimation();
            }

            // Tracking is keyed by the user id and app id; stopLocationUpdate must pass the same
            // pair to stop it.
            LocationManager2.getInstance().startLocation(userId, appid, params);
            callback.applySuccess();
        } else {
            callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_no_permission));
        }

        return null;
    }

    /**
     * The lint warning is suppressed because the permission check is done by hand before the
     * location is read.
     */
    @SuppressLint("MissingPermission")
    private void gpsLocation(final JsBridgeRequest request, final EJSWebView webView, final Callback callback, boolean isShowDetail, final int coordinate) {
        LocationManager mLocationManager = (LocationManager) request.getPageControl().getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_location_fail));
            return;
        }
        // Coarse accuracy, low power, cost allowed; getBestProvider with enabledOnly true returns
        // null when no matching provider is enabled, which is reported as GPS not open.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_gps_not_open));
            return;
        }
        // Fails only when both fine and coarse permissions are denied; either one is enough to
        // continue.
        if (ContextCompat.checkSelfPermission(AppContext.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppContext.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }
        // Uses only cached last-known fixes and starts no fresh request; when the chosen provider
        // has none, the network provider's cached fix is tried.
        Location location = mLocationManager.getLastKnownLocation(provider);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                callback.applyFail(request.getPageControl().getContext().getString(R.string.toast_location_fail));
                return;
            }
        }

        // Android fixes are WGS84; they are converted to gcj02 only when coordinate is 1, and the
        // label put in the result matches.
        MyLatLngPoint locationLatestLatLng = new MyLatLngPoint(location.getLatitude(), location.getLongitude());
        final Map<String, Object> result = new HashMap<>();
        if (coordinate == 1) {
            locationLatestLatLng = CoordinatePointTransformer.toGcj02(locationLatestLatLng);
            result.put("coordinate", "gcj02");
        } else {
            result.put("coordinate", "wgs84");
        }
        // Latitude first, as the reverse-geocode URL template takes it; e.g. 30.5 and 114.3 give
        // "30.5,114.3".
        String latLng = locationLatestLatLng.getLat() + "," + locationLatestLatLng.getLng();
        result.put("longitude", locationLatestLatLng.getLng());
        result.put("latitude", locationLatestLatLng.getLat());
        if (isShowDetail) { //设置isShowDetail=1时，返回手机当前地址详细信息
            // The formatted URL serves both as the Retrofit base URL and as the request argument.
            String uri = webView.getContext().getString(R.string.baidumap_url, latLng);
            BaiduMapApi api = RetrofitFactory.createService(uri, BaiduMapApi.class, new SecurityParam(0));
            if (api != null) {
                Call<ResponseBody> request2 = api.getLocation(uri);
                SimpleRequest simpleRequest = new SimpleRequest(request2, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Starts at -1 so a parse error or a missing status field ends in the
                        // failure branch of finally.
                        int status = -1;
                        try {
                            JSONObject res = JsonResponseParser.toJsonObject(response);
                            status = res.getInt("status");
                            // Status 0 marks a successful lookup; addressComponent is added to the
                            // result map as a JSONObject.
                            if (status == 0) {
                                JSONObject addressComponent = res.getJSONObject("result").getJSONObject("addressComponent");
                                result.put("addressComponent", addressComponent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally so exactly one callback follows the response even
                            // when parsing throws.
                            if (status == 0) {
                                callback.applySuccess(result);
                            } else {
                                callback.applyFail("位置信息获取失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorType, String errorMsg, JsonObject response) {
                        // The network error text is passed on when present, otherwise a generic
                        // location failure message.
                        callback.applyFail(TextUtils.isEmpty(errorMsg) ? "位置信息获取失败" : errorMsg);
                    }
                });
                // Token refresh is turned off for this request.
                simpleRequest.setAutoRefreshToken(false).call();
            }
        } else {
            // Without details the coordinates are returned at once, with no network call.
            callback.applySuccess(result);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // The WebView clears run on the calling thread; the slower file and database deletion
        // moves to a background thread.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(new File(request.getPageControl().getContext().getCacheDir().getAbsolutePath()));
                request.getPageControl().getContext().deleteDatabase("webview.db");
                request.getPageControl().getContext().deleteDatabase("webviewCache.db");
                // Success is reported from the background thread once the deletions finish; this
                // method has no failure path.
                callback.applySuccess();
            }
        }).start();
    }

    /**
     * 复制到剪切板
     */
    public void clipboard(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // A missing "text" copies an empty string.
        String text = params.optString("text");
        DeviceInfo.copyToClipboard(request.getPageControl().getContext(), text);
        callback.applySuccess();
    }

    /**
     * 用其他应用打开链接
     */
    public void openUrl(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        String url = params.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // Implicit VIEW intent, so any scheme the system can route is accepted and the user's
            // chosen app opens it.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            try {
                request.getPageControl().getActivity().startActivity(intent);
                callback.applySuccess();
            } catch (Exception e) {
                // Thrown mostly when no app handles the URI; its message becomes the failure text.
                e.printStackTrace();
                callback.applyFail(e.getMessage());
            }
        } else {
            // An empty or missing url fails with the data-error string before any intent is built.
            callback.applyFail(request.getPageControl().getContext().getString(R.string.status_data_error));
        }
    }

    /**
     * 日志
     */
    @Deprecated
    public void log(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // Fails on every call and does no work.
        callback.applyFail("日志功能已废弃！");
    }

    /**
     * 在日志面板中显示日志
     */
    public void logPanel(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        String text = params.optString("text");
        // The LogMessage is built now, but its toString is handed to the logger as a supplier, so
        // the text is produced only when the logger asks for it.
        Logger2.debug("H5Log", new LogMessage(text)::toString);
        callback.applySuccess();
    }

    /**
     * 是否存在该应用包名
     */
    public void isApplicationExist(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        String pkgName = params.optString("packageName");
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept, so
            // 1 can be reported for those.
            webView.getContext().getPackageManager().getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            result.put("isExist", 1);
        } catch (PackageManager.NameNotFoundException e) {
            // Absence is an ordinary result (isExist 0), not a failure.
            result.put("isExist", 0);
        }
        callback.applySuccess(result);
    }

    /**
     * 打开系统设置
     */
    public void openSetting(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        // Opens the general system settings screen; params are not read.
        webView.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
        callback.applySuccess();
    }

    /**
     * 获取平台的加密方式
     */
    public void securityType(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        try {
            // The provider's value is preferred; the resource fallback runs only when that call
            // throws.
            result.put("type", sCommonInfoProvider.getSecurityType());
        } catch (Exception e) {
            e.printStackTrace();
            // 获取失败时取资源中配置的值
            int resId = ResManager.getStringInt("security_type");
            String value = resId != 0 ? AppContext.getApplication().getString(resId) : "0";
            result.put("type", value);
        }
        callback.applySuccess(result);
    }

    /**
     * 获取当前平台类型
     */
    public void platform(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        try {
            // The same value is returned under both "platform" and "type".
            result.put("platform", sCommonInfoProvider.getPlatformType());
            result.put("type", sCommonInfoProvider.getPlatformType());
        } catch (Exception e) {
            e.printStackTrace();
            // 获取失败时取资源中配置的值
            int resId = ResManager.getStringInt("platform");
            // Same fallback as securityType, using the resource named "platform".
            String value = resId != 0 ? AppContext.getApplication().getString(resId) : "0";
            result.put("platform", value);
            result.put("type", value);
        }
        callback.applySuccess(result);
    }

    /**
     * 判断插件是否启用
     */
    public void pluginIsEnable(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        // Reads the lower-case key "pluginname"; the answer is 1 or 0 as the provider reports.
        String pluginName = params.optString("pluginname");
        if (TextUtils.isEmpty(pluginName)) {
            result.put("enable", 0);
        }
        if (sCommonInfoProvider.pluginEnable(pluginName)) {
            result.put("enable", 1);
        } else {
            result.put("enable", 0);
        }
        callback.applySuccess(result);
    }

    /**
     * 判断插件的方法是否可用
     */
    public void canIUse(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        // "apis" may hold a JSON array as text, a single name, or an array; e.g. "runtime.log" is
        // not valid JSON and is wrapped into a one-element list.
        String canIUse = params.optString("apis");
        JSONArray list;
        if (!TextUtils.isEmpty(canIUse)) {
            try {
                list = new JSONArray(canIUse);
            } catch (JSONException e) {
                e.printStackTrace();
                list = new JSONArray();
                list.put(canIUse);
            }
        } else {
            list = params.optJSONArray("apis");
        }
        // A missing "apis" gives an empty list and so an empty result map.
        if (list == null) {
            list = new JSONArray();
        }
        int len = list.length();
        for (int i = 0; i < len; i++) {
            try {
                Object object = list.get(i);
                if (object != null) {
                    String canUseStr = object.toString();
                    String[] strs = canUseStr.split("\\.");
                    // Only names with exactly two dot parts are checked, e.g. "runtime.getAppKey";
                    // "a.b.c" or "foo" map to false. A positive JSApiEnable value means usable.
                    if (strs.length == 2) {// pluginName.methodName
                        boolean isEnable = JSApiEnable.canIUse(request, strs[0], strs[1]) > 0;
                        result.put(canUseStr, isEnable);
                    } else {
                        result.put(canUseStr, false);
                    }
                }
            } catch (Exception e) {
                // An entry that throws is skipped and has no key in the result.
                e.printStackTrace();
            }
        }
        callback.applySuccess(result);
    }

    /**
     * 启动连续定位功能
     */
    public void startLocationUpdate(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        String appid;
        // A fragment host supplies the app id from its page configuration; any other host needs
        // the appKey stored on the web view, or the call fails before permission is requested.
        if (request instanceof EJSFragment) {
            appid = ((EJSFragment) request).getPageData().appConfig.getAppid();
        } else {
            if (!TextUtils.isEmpty(webView.appKey)) {
                appid = webView.appKey;
            } else {
                callback.applyFail("请先调用 ejs.config 并传递 appkey");
                return;
            }
        }
        // Tracking starts only from requestLocationConsent after permission is granted.
        PermissionRequester.INSTANCE.requestLocation(request.getPageControl().getFragment().getChildFragmentManager(), granted -> requestLocationConsent(appid, request, webView, params, callback, granted));
    }

    /**
     * 停止定位功能
     */
    public void stopLocationUpdate(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        String appid;
        // The host type is computed once and used both for the app id and for which indicator to
        // stop.
        boolean isFragment = request instanceof EJSFragment;
        if (isFragment) {
            appid = ((EJSFragment) request).getPageData().appConfig.getAppid();
        } else {
            if (!TextUtils.isEmpty(webView.appKey)) {
                appid = webView.appKey;
            } else {
                callback.applyFail("请先调用 ejs.config 并传递 appkey");
                return;
            }
        }
        if (isFragment) {
            EJSFragment fragment = (EJSFragment) request;
            ImageView titleBarMore = fragment.getTitleBar().getMoreIv();
            // The animation is cleared before the default "more" icon is restored, undoing what
            // requestLocationConsent set.
            titleBarMore.clearAnimation();
            titleBarMore.setImageResource(R.mipmap.all_btn_more);
        } else {
            webView.stopLocationAnimation();
        }
        // Same login-id lookup as at start, so LocationManager2 receives the user and app pair it
        // was started with.
        String userId = sCommonInfoProvider.getUserInfo().optString("loginid");
        LocationManager2.getInstance().stopLocation(userId, appid);
        callback.applySuccess();
    }

    /**
     * Returns the string unchanged, typed as Object.
     */
    public static Object toObject(String value) {
        return value;
    }
}
