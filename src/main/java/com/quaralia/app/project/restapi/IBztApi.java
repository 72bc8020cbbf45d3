/*
 * Declares the Retrofit endpoints that BztApiCall invokes. Paths are relative, so each one
 * resolves against whichever base URL the caller handed to RetrofitFactory, such as the app,
 * common, user, v4 or mobilelogin root. Almost every endpoint is a form post carrying one "params"
 * field that holds a JSON string. The exceptions are the log upload, which is multipart, and
 * refreshToken, which posts a field map.
 */
package com.quaralia.app.project.restapi;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IBztApi {
    /**
     * The part passed in already carries its form name and file name, so no name is set here;
     * "common/uploadlog" resolves against the default app base.
     */
    @Multipart
    @POST("common/uploadlog")
    Call<ResponseBody> upLoadLog(@Part MultipartBody.Part file);

    // 带验证码发送短信
    @FormUrlEncoded
    @POST("sendsmsvcodewithverifycode")
    Call<ResponseBody> sendSmsVCodeWithVerifyCode(@Field("params") String params);

    // 发送短信验证码
    @FormUrlEncoded
    @POST("sendsmsvcode")
    Call<ResponseBody> sendSmsvcode(@Field("params") String params);

    // 验证码校验
    @FormUrlEncoded
    @POST("common/checkvcode")
    Call<ResponseBody> checkVcode(@Field("params") String params);

    // 获取应用列表
    @FormUrlEncoded
    @POST("service/getapplicationlist")
    Call<ResponseBody> getApplicationList(@Field("params") String params);

    // 首页服务办件提醒
    @FormUrlEncoded
    @POST("common/gethomepagereminder")
    Call<ResponseBody> getHomePageReminder(@Field("params") String params);

    // 生成验证码
    @FormUrlEncoded
    @POST("genverifycode")
    Call<ResponseBody> genVerifyCode(@Field("params") String params);

    /**
     * Each method below posts to its path relative to the caller's base, so the same relative path
     * lands in a different place if a different base is passed.
     */
    @FormUrlEncoded
    @POST("cert/getcertcount")
    Call<ResponseBody> getCertCount(@Field("params") String params);

    @FormUrlEncoded
    @POST("common/setdevicenum")
    Call<ResponseBody> setDeviceNum(@Field("params") String params);

    @FormUrlEncoded
    @POST("log/recordappvisitlog")
    Call<ResponseBody> recordAppVisitLog(@Field("params") String params);

    @FormUrlEncoded
    @POST("common/getadinfo")
    Call<ResponseBody> getAdInfo(@Field("params") String params);

    //	推送中心
    @FormUrlEncoded
    @POST("updateiosdevicenum_v7")
    Call<ResponseBody> updateDeviceNum(@Field("params") String params);

    // 获取密码状态
    @FormUrlEncoded
    @POST("getpwdstatus")
    Call<ResponseBody> getPwdStatus(@Field("params") String params);

    @FormUrlEncoded
    @POST("checkneedvcode")
    Call<ResponseBody> checkNeedVCode(@Field("params") String params);

    /**
     * Only reached through the "user/" base, so this path lives under the user segment.
     */
    @FormUrlEncoded
    @POST("modifypwd")
    Call<ResponseBody> editPassWord(@Field("params") String params);

    // 部署平台：查询最近的平台
    @FormUrlEncoded
    @POST("platform/getnearestplatforms")
    Call<ResponseBody> getnearestplatforms(@Field("params") String params);

    // 部署平台：查询当前平台
    @FormUrlEncoded
    @POST("platform/getplatform")
    Call<ResponseBody> getplatform(@Field("params") String params);

    // 部署平台：选择平台
    @FormUrlEncoded
    @POST("platform/selectplatform")
    Call<ResponseBody> selectplatform(@Field("params") String params);

    @FormUrlEncoded
    @POST("user/getuserinfotoemp")
    Call<ResponseBody> getUserInfoToEmp(@Field("params") String params);

    @FormUrlEncoded
    @POST("page/certlist")
    Call<ResponseBody> getCertlist(@Field("params") String params);

    @FormUrlEncoded
    @POST("common/selectunitorg")
    Call<ResponseBody> selectUnitOrg(@Field("params") String params);

    @FormUrlEncoded
    @POST("user/mainpage")
    Call<ResponseBody> getMainpageInfo(@Field("params") String params);

    /**
     * Called with the "common/" base, so the full path ends in "common/gethelpinfo".
     */
    @FormUrlEncoded
    @POST("gethelpinfo")
    Call<ResponseBody> getHelpInfo(@Field("params") String params);

    /**
     * The Java parameter name does not matter; the form field is still named "params" by the
     * annotation.
     */
    @FormUrlEncoded
    @POST("common/getselectedunitorg")
    Call<ResponseBody> getSelectedUnitOrg(@Field("params") String plateform);

    @FormUrlEncoded
    @POST("getuserinfo_guid_v7")
    Call<ResponseBody> getUserInfo(@Field("params") String params);

    @FormUrlEncoded
    @POST("message/getundealmessagenum")
    Call<ResponseBody> getUndealMessageNum(@Field("params") String params);

    @FormUrlEncoded
    @POST("user/checkagreement")
    Call<ResponseBody> checkAgreement(@Field("params") String params);

    @FormUrlEncoded
    @POST("common/consentagreement")
    Call<ResponseBody> consentAgreement(@Field("params") String params);

    /**
     * Each map entry becomes its own form field, so an encrypted request sends only "params",
     * while a plain one sends client_id, refresh_token and the other fields directly.
     */
    @FormUrlEncoded
    @POST("refreshtoken")
    Call<ResponseBody> refreshToken(@FieldMap Map<String, String> body);

}
