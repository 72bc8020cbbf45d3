/*
 * Handles plugin calls that either take a one-shot device location through the Baidu location SDK
 * and report it as a JSON object, or open a map selection screen for an activity result. invoke
 * picks the branch from the "method" entry. location checks permission, builds or reuses a
 * LocationService, attaches a fresh listener, starts the client and arms a timeout timer.
 * Whichever comes first, the listener's result or the timer, reports through the callback and
 * clears the shared service, listener and timer fields, so the next call starts from nothing. A
 * call overlapping a pending one reuses its service but replaces its listener and timer.
 */
package com.quaralia.baidumap.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.quaralia.baidumap.utils.LocationService;
import com.quaralia.baidumap.view.BaiduMapView;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.common.util.MessageTipUtil;
import app.core.callback.ResponseCallback;
import app.common.device.PermissionHelper;
import plugin.handler.PluginHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 定位插件
 */
public class LocationAction extends PluginHandler {

    /**
     * These fields persist across invoke calls. The service is reused until a result or the
     * timeout arrives, then cleared so the next call builds it afresh; the listener is built for
     * each call.
     */
    private LocationService locationService;
    /**
     * Holds the listener of the pending call; both completion paths set it back to null.
     */
    private BDAbstractLocationListener locationListener;
    /**
     * Timeout timer of the pending call; a result disposes it, so a late timeout cannot report a
     * second outcome after success.
     */
    private Disposable subscribe;

    /**
     * 定位权限列表
     */
    public static final String[] PERMISSION_LOCATION = new String[]{
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher.permission.WRITE_SETTINGS",
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET};

    /**
     * 定位
     *
     * @param context            上下文
     * @param map                map
     * @param dataResultListener 返回监听
     */
    private void location(final Context context, Map<String, String> map, final ResponseCallback<JsonObject> dataResultListener) throws Exception {
        //百度定位需要定位权限，先判断定位权限
        if (PermissionHelper.hasPermissionType(context, 0)) {
            // 构造定位数据
            String isOffline = map.get("isallowofflinelocation");
            boolean isNeedOffline = true;
            if (TextUtils.equals(isOffline, "0")) {
                isNeedOffline = false;
            }
            // Coordinate code for this call: "0" gives bd09ll, "1" gives bd09, and anything else,
            // including an absent key, gives gcj02.
            final String mCoordinate;
            if (map.containsKey("coordinate")) {
                mCoordinate = map.get("coordinate");
            } else {
                mCoordinate = "";
            }
            if (locationService == null) {
                // The coordinate type is fixed when the service is built, so a service kept from a
                // pending call retains the type chosen by the earlier call; the application
                // context is passed so the field holds no reference to the caller's context.
                locationService = new LocationService(context.getApplicationContext(), mCoordinate);
            }
            if (map.containsKey("purpose")) {
                String purpose = map.get("purpose");
                // getOption hands back the service's current option object, which falls back to
                // the default built in the constructor, so the purpose is set on that same object.
                LocationClientOption option = locationService.getOption();
                // Only "signin", "sport" and "transport" set a purpose; any other value leaves the
                // option unchanged, though it is still reapplied below.
                if (TextUtils.equals("signin", purpose)) {
                    option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
                } else if (TextUtils.equals("sport", purpose)) {
                    option.setLocationPurpose(LocationClientOption.BDLocationPurpose.Sport);
                } else if (TextUtils.equals("transport", purpose)) {
                    option.setLocationPurpose(LocationClientOption.BDLocationPurpose.Transport);
                }
                // setLocationOption stops the client if it is running, so a pending call's client
                // is halted here and restarted by start() further down.
                locationService.setLocationOption(option);
            }
            // The listener is built for each call and captures this call's callback and
            // coordinate; a listener left by a pending call is unregistered first.
            if (locationListener != null) {
                locationService.unregisterListener(locationListener);
                locationListener = null;
            }
            // Always true at this point, since the block above clears any earlier listener.
            if (locationListener == null) {
                locationListener = new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {

                        int errorCode = location.getLocType();
                        // 离线定位结果不回调，继续等待
                        if (errorCode == BDLocation.TypeOffLineLocation) {
                            // Offline results return without cleanup, so the service, listener and
                            // timer stay active and either a later callback or the timeout ends
                            // the call.
                            return;
                        }
                        // Failures send this object empty; successes fill it below.
                        JsonObject result = new JsonObject();
                        // These codes count as failure; every other code not filtered out above,
                        // including GPS and network results, is reported as success.
                        if (location == null || errorCode == BDLocation.TypeCriteriaException ||
                                errorCode == BDLocation.TypeOffLineLocationFail ||
                                errorCode == BDLocation.TypeServerError ||
                                errorCode == BDLocation.TypeNone) {
                            // The message ends with the raw result code, so the caller can tell
                            // the failure cases apart.
                            dataResultListener.onFailure(0, "百度组件定位失败:" + errorCode, result);
                        } else {
                            result.addProperty("time", location.getTime());
                            result.addProperty("locType", location.getLocType());
                            result.addProperty("locType_description", location.getLocTypeDescription());
                            result.addProperty("latitude", location.getLatitude());
                            result.addProperty("longitude", location.getLongitude());
                            // The label follows this call's coordinate code: "1" reports bd09,
                            // while an empty code reports gcj02.
                            if ("0".equals(mCoordinate)) {
                                result.addProperty("coordinate", "bd09ll");
                            } else if ("1".equals(mCoordinate)) {
                                result.addProperty("coordinate", "bd09");
                            } else {
                                result.addProperty("coordinate", "gcj02");
                            }
                            result.addProperty("radius", location.getRadius());
                            result.addProperty("countryCode", location.getCountryCode());
                            result.addProperty("country", location.getCountry());
                            result.addProperty("province", location.getProvince());
                            result.addProperty("cityCode", location.getCityCode());
                            result.addProperty("city", location.getCity());
                            result.addProperty("district", location.getDistrict());
                            result.addProperty("street", location.getStreet());
                            result.addProperty("streetNumber", location.getStreetNumber());
                            result.addProperty("address", location.getAddrStr());
                            result.addProperty("adCode", location.getAdCode());
                            result.addProperty("userIndoorState", location.getUserIndoorState());
                            result.addProperty("direction", location.getDirection());
                            result.addProperty("location_describe", location.getLocationDescribe());
                            // Each POI name gets a trailing semicolon, so names A and B give
                            // "A;B;", and no POIs give an empty string.
                            String pois = "";
                            if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                                for (int i = 0; i < location.getPoiList().size(); i++) {
                                    Poi poi = location.getPoiList().get(i);
                                    pois += poi.getName() + ";";
                                }
                            }
                            result.addProperty("poi", pois);
                            // Only GPS results add speed, satellite count, altitude and accuracy
                            // status. Network results add operators, plus altitude when present.
                            // Other success codes get neither block and no "describe" entry.
                            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                                result.addProperty("speed", location.getSpeed());
                                result.addProperty("satellite", location.getSatelliteNumber());
                                result.addProperty("height", location.getAltitude());
                                result.addProperty("status", location.getGpsAccuracyStatus());
                                result.addProperty("describe", "gps定位成功");
                            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                                if (location.hasAltitude()) {
                                    result.addProperty("height", location.getAltitude());
                                }
                                result.addProperty("operators", location.getOperators());
                                result.addProperty("describe", "网络定位成功");
                            }
                            // Success and failure both fall through to the cleanup below.
                            dataResultListener.onResponse(result);
                        }
                        // Cleanup reads the shared fields rather than values captured at creation,
                        // so it tears down whatever service and listener are current.
                        if (locationService != null) {
                            if (locationListener != null) {
                                locationService.unregisterListener(locationListener);
                            }
                            locationService.stop();
                            // Nulling the service makes the next invoke build a new
                            // LocationService with that call's coordinate.
                            locationService = null;
                        }
                        if (locationListener != null) {
                            locationListener = null;
                        }
                        // Disposing the timer keeps the timeout from sending a second, failure
                        // callback after this result.
                        if (subscribe != null && !subscribe.isDisposed()) {
                            subscribe.dispose();
                            subscribe = null;
                        }
                    }
                };
            }

            // 注册定位
            locationService.registerListener(locationListener);

            // 开始定位
            locationService.start();

            // 取消之前计时
            if (subscribe != null && !subscribe.isDisposed()) {
                // A timer left by a pending call is dropped, so only the newest call's timeout can
                // fire.
                subscribe.dispose();
                subscribe = null;
            }
            // The "timeout" entry is read as a number of seconds for the timer below.
            int timeout = MessageTipUtil.parseInt(map.get("timeout"), 10);
            // The timer emits once after the timeout; observeOn moves the handler onto the Android
            // main thread.
            subscribe = Observable.timer(timeout, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // Mirrors the listener's cleanup, so a timed-out call leaves no running client
                    // and the next call starts fresh.
                    if (locationService != null) {
                        if (locationListener != null) {
                            locationService.unregisterListener(locationListener);
                        }
                        locationService.stop();
                        locationService = null;
                    }
                    locationListener = null;
                    subscribe = null;
                    // The failure is reported only after cleanup, with an empty object.
                    dataResultListener.onFailure(0, "百度组件定位超时", new JsonObject());
                }
            });
        } else {
            // Without the permission nothing is started, and the failure carries null instead of a
            // JSON object.
            dataResultListener.onFailure(0, "百度组件定位失败,请先获取位置权限", null);
        }
    }

    /**
     * Builds the map screen intent from the map entries, then starts it for a result; context must
     * be an Activity, or the cast throws ClassCastException.
     */
    private void openBaiduMap(Context context, Map<String, String> map){
        String pageTitle;
        // Each option prefers its lowercase key and falls back to the uppercase key; a lowercase
        // key present with a null value still wins and yields null. For example, with only
        // "PAGE_TITLE" set to "Shop", pageTitle is "Shop".
        if (map.containsKey("pagetitle")){
            pageTitle = map.get("pagetitle");
        }else {
            pageTitle = map.get("PAGE_TITLE");
        }
        String selecttype;
        if (map.containsKey("selecttype")){
            selecttype = map.get("selecttype");
        }else {
            selecttype = map.get("SELECT_TYPE");
        }
        String righttext;
        if (map.containsKey("righttext")){
            righttext = map.get("righttext");
        }else {
            righttext = map.get("RIGHT_TEXT");
        }
        String rightimg;
        if (map.containsKey("rightimg")){
            rightimg = map.get("rightimg");
        }else {
            rightimg = map.get("RIGHT_IMG");
        }
        String locationTime;
        if (map.containsKey("locationtime")){
            locationTime = map.get("locationtime");
        }else {
            locationTime = map.get("LOCATION_TIME");
        }
        // requestcode has no uppercase fallback; it is parsed into the request code passed to
        // startActivityForResult.
        String requestCode = map.get("requestcode");

        Intent intent = new Intent(context, BaiduMapView.class);
        // Null or empty values are left out of the intent, so the screen sees that extra as
        // absent.
        if (!TextUtils.isEmpty(pageTitle)){
            intent.putExtra("PAGE_TITLE",pageTitle);
        }
        if (!TextUtils.isEmpty(selecttype)){
            intent.putExtra("SELECT_TYPE",selecttype);
        }
        if (!TextUtils.isEmpty(righttext)){
            intent.putExtra("RIGHT_TEXT",righttext);
        }
        if (!TextUtils.isEmpty(rightimg)){
            intent.putExtra("RIGHT_IMG",rightimg);
        }
        if (!TextUtils.isEmpty(locationTime)){
            intent.putExtra("LOCATION_TIME",locationTime);
        }
        ((Activity) context).startActivityForResult(intent, MessageTipUtil.parseInt(requestCode, 0));
    }

    /**
     * Validates the arguments, then dispatches on "method": "openMap" opens the map screen, and
     * any other value, including none, runs location.
     */
    @Override
    public void invoke(Context context, Map<String, String> map, ResponseCallback<JsonObject> dataResultListener) {
        // When checkNotNull rejects the map or callback, nothing below runs.
        if (!checkNotNull(map, dataResultListener)) {
            // 验证
            return;
        }

        // 从map 中获取key为“method”的值
        String method = map.get("method");
        if (TextUtils.equals("location", method)) {
            // 定位
            try {
                // Exceptions from location, such as those from the service constructor, are
                // printed and swallowed, so the callback gets no answer in that case.
                location(context, map, dataResultListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (TextUtils.equals("openMap",method)){
            // openMap never calls the callback here; the result comes back through the activity
            // result for the given request code.
            openBaiduMap(context,map);
        }else {
            // Any unrecognized or missing method falls back to location.
            try {
                location(context, map, dataResultListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
