/*
 * Static helpers that build JSON request parameters from the common info provider, device info and
 * app version, and send them as one string to IEmpApi endpoints through Retrofit services. There
 * are two base urls: getBaseUrl uses the platform rest url as it is, while getBaseUrlToken
 * replaces its last path segment with frame/. Every method returns null when RetrofitFactory
 * yields no service, so callers must check before subscribing. uploaderrorlog first writes the log
 * text to a crash file through errorLogFilePath, then sends that file with the parameters as a
 * multipart request.
 */
package com.quaralia.app.restapi;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lib.frame.core.service.util.AppUtil;
import lib.frame.base.media.image.PictureUtil;
import app.core.net.RetrofitFactory;
import app.common.AppContext;
import app.common.device.DeviceInfo;
import app.common.device.KeyboardUtil;
import base.framework.common.util.tools.AppStorage;
import service.locator.ServiceLocator;

import io.reactivex.Observable;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EmpApiCall {
    /**
     * Looked up once when the class loads and shared by every method; the app key, platform type,
     * user info and rest url all come from it.
     */
    private static ICommonInfoProvider sCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    public static Observable<BaseData<JsonObject>> getAppConfig() {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrl(), IEmpApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("appguid", sCommonInfoProvider.getAppKey());

        return NetApi.getAppParams(params.toString());

    }

    public static Observable<BaseData<UpdateBean>> update() {
        IEmpApi NetApi = RetrofitFactory.createService(getBaseUrl(), IEmpApi.class);
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("platform", sCommonInfoProvider.getPlatformType());
        return NetApi.update(params.toString());
    }

    public static Observable<BaseData<JsonObject>> addReliableDevice(String code) {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrlToken(), IEmpApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        /**
         * appversion:客户端版本号。
         * devicedetailinfo:手机详细信息。格式：品牌 型号 如：HUAWEI HUAWEI TRT-AL00
         * appguid:应用id
         */
        params.addProperty("appversion", AppUtil.getVersionName(AppContext.getApplication()));
        // The same manufacturer-plus-model string is sent again under deviceInfo below, and the
        // device id goes under deviceId, so both key spellings carry identical values.
        params.addProperty("devicedetailinfo", DeviceInfo.INSTANCE.getManufacturer() + " " + DeviceInfo.INSTANCE.getDeviceModel());
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("deviceId", KeyboardUtil.getDeviceId(AppContext.getApplication()));
        params.addProperty("deviceInfo", DeviceInfo.INSTANCE.getManufacturer() + " " + DeviceInfo.INSTANCE.getDeviceModel());

        return NetApi.addReliableDevice(params.toString());

    }

    public static Observable<BaseData<JsonObject>> checkUser(String displayName) {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrlToken(), IEmpApi.class);
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        /**deviceinfo: 手机详细信息。
         devicedetailinfo: 同deviceinfo。
         appversion: 应用版本信息。
         displayname：用户姓名
         deviceid：设备唯一码
         appguid：应用唯一码*/
        String deviceinfo = DeviceInfo.INSTANCE.getDeviceDescription();
        params.addProperty("devicedetailinfo", deviceinfo);
        params.addProperty("displayname", displayName);
        params.addProperty("deviceid", KeyboardUtil.getDeviceId(AppContext.getApplication()));
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("appversion", AppUtil.getVersionName(AppContext.getApplication()));
        params.addProperty("deviceinfo", deviceinfo);
        // The single description string fills both devicedetailinfo and deviceinfo.
        return NetApi.checkUser(params.toString());

    }

    public static Observable<BaseData<JsonObject>> uploaderrorlog(Map<String, String> map) {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrl(), IEmpApi.class);
        if (NetApi == null)
            return null;

        // The current time to the millisecond, digits only, names the crash file. A new
        // SimpleDateFormat is made on each call, so this class, which is not thread-safe, is never
        // shared between callers.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = timeFormat.format(new Date());

        JSONObject json = sCommonInfoProvider.getUserInfo();
        JsonObject params = new JsonObject();
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("appversion", AppUtil.getVersionName(AppContext.getApplication()));
        params.addProperty("systemversion", DeviceInfo.INSTANCE.getSystemVersion());
        params.addProperty("devicemodel", DeviceInfo.INSTANCE.getDeviceModel());
        params.addProperty("manufacturer", DeviceInfo.INSTANCE.getManufacturer());
        // Missing user fields become "" through optString.
        params.addProperty("userguid", json.optString("userguid"));
        params.addProperty("loginid", json.optString("loginid"));
        params.addProperty("displayname", json.optString("displayname"));
        params.addProperty("filename", fileName + ".crash");
        params.addProperty("contenttype", ".crash");
        SimpleDateFormat timeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // map must hold "time" in yyyy-MM-dd HH:mm:ss form, parsed from index 0. If parsing fails,
        // parse returns null and getTime throws. The value sent is epoch milliseconds.
        params.addProperty("createdate", timeFormat2.parse(map.get("time"), new ParsePosition(0)).getTime());

        // A null or empty "log" entry makes errorLogFilePath return null, and this call then
        // returns null without sending anything.
        File file = errorLogFilePath(fileName, map.get("log"));
        if (file == null) {
            return null;
        }
        // The crash file goes as raw bytes, and its name serves as both the form field name and
        // the file name of the part. params travels as a separate text/plain part.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return NetApi.uploaderrorlog(
                RequestBody.create(MediaType.parse("text/plain"), params.toString()),
                MultipartBody.Part.createFormData(file.getName(), file.getName(), requestFile)
        );
    }

    /**
     * Writes log into Crash/<fileName>.crash under the app storage directory and returns that
     * file. It returns null when log is empty or when any step throws; a null log also lands in
     * the catch through getBytes. An existing file of the same name is truncated and rewritten.
     */
    private static File errorLogFilePath(String fileName, String log) {
        File file = new File(AppStorage.getStorageDir() + File.separator + "Crash/");
        if (!file.exists()) {
            // The result of mkdirs is not checked. A directory that cannot be made shows up later
            // as an exception from createNewFile or the stream, and the catch turns that into
            // null.
            file.mkdirs();
        }

        byte[] bytes;
        try {
            // Encodes with the platform default charset.
            bytes = log.getBytes();
            if (bytes.length == 0) return null;

            String filePath = file.getPath() + "/" + fileName + ".crash";
            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Observable<BaseData<JsonObject>> checkMobileVersion(String version) {
        IEmpApi NetApi = RetrofitFactory.createService(getBaseUrl(), IEmpApi.class);
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("mobileversion", version);
        return NetApi.checkMobileVersion(params.toString());

    }

    public static Observable<BaseData<JsonObject>> getModuleList() {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrlToken(), IEmpApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("platform", sCommonInfoProvider.getPlatformType());

        return NetApi.modulelist(params.toString());

    }

    public static Observable<BaseData<JsonObject>> feedback(String content) {
        IEmpApi NetApi = RetrofitFactory.getService(getBaseUrl(), IEmpApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        // userid is filled from the user's userguid. The user info is fetched twice: here and
        // again for displayname.
        params.addProperty("userid", sCommonInfoProvider.getUserInfo().optString("userguid"));
        params.addProperty("content", content);
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        params.addProperty("deviceinfo", KeyboardUtil.getDeviceInfo());
        params.addProperty("displayname", sCommonInfoProvider.getUserInfo().optString("displayname"));

        return NetApi.feedback(params.toString());

    }

    public static Observable<BaseData<JsonObject>> getHeadPicOrBackgroundColor(String userguid) {
        // Both the base url and the query map come from PictureUtil for this user, so no JSON
        // params string is built.
        IEmpApi NetApi = RetrofitFactory.getService(PictureUtil.getPictureBaseUrl(userguid), IEmpApi.class);
        if (NetApi == null)
            return null;
        return NetApi.getHeadPicOrBackgroundColor(PictureUtil.getPictureParams(userguid));

    }

    /**
     * Ensures a single trailing slash so IEmpApi paths join after the last segment. For example,
     * "a/b" becomes "a/b/", and "a/b/" is left as it is.
     */
    private static String getBaseUrl() {
        String url = sCommonInfoProvider.getPlatformRestUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;

    }

    // drops the last path segment of the platform url and points at the frame service
    private static String getBaseUrlToken() {
        String url = sCommonInfoProvider.getPlatformRestUrl();
        String rawUrl = url;
        // The trailing slash is cut first so the next lastIndexOf finds the slash before the final
        // segment. For example, "a/b/c/" becomes "a/b/c", then "a/b", then "a/b/frame/".
        if (url.endsWith("/")) {
            rawUrl = rawUrl.substring(0, rawUrl.lastIndexOf("/"));
        }
        // The url must still contain a slash here. With none, lastIndexOf gives -1 and substring
        // throws.
        rawUrl = rawUrl.substring(0, rawUrl.lastIndexOf("/"));
        rawUrl += "/frame/";

        return rawUrl;

    }
}
