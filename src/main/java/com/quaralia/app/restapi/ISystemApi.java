package com.quaralia.app.restapi;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import java.util.Map;

import m.a.m_2;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Each path carries a service prefix (system/, mobilelogin/, framepub/, and so on). The base url
 * must therefore stop at the level above these prefixes.
 */
public interface ISystemApi {

    @FormUrlEncoded
    @POST("usercard/getcanoperatecard")
    m_2<BaseData<JsonObject>> getCanOperateCard(@Field("params") String params);

    @FormUrlEncoded
    @POST("usercard/ordermycard")
    m_2<BaseData<JsonObject>> orderMyCard(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/getcardbyprotalguid")
    m_2<BaseData<JsonObject>> getCardByProtalGuid(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/getportal")
    m_2<BaseData<JsonObject>> getPortal(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/tablist")
    m_2<BaseData<JsonObject>> getTabList(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/appstartparams")
    m_2<BaseData<JsonObject>> getAppStartParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/appquickstart")
    m_2<BaseData<JsonObject>> getAppQuickStart(@Field("params") String params);

    /**
     * Served under common/. The variant below uses frame/. Both decode into a map.
     */
    @FormUrlEncoded
    @POST("common/getUserAuthCode")
    m_2<BaseData<Map<String, Object>>> getUserAuthCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("frame/getUserAuthCode")
    m_2<BaseData<Map<String, Object>>> getUserAuthCodeSoa(@Field("params") String params);

    @FormUrlEncoded
    @POST("error/uploadappdownloadtag")
    m_2<BaseData<JsonObject>> uploadAppDownloadTag(@Field("params") String params);

    @FormUrlEncoded
    @POST("appcenter/getmyapplicationfornative")
    m_2<BaseData<JsonObject>> getCardApplications(@Field("params") String params);

    @FormUrlEncoded
    @POST("appcenter/getallapplicationforsearch")
    m_2<BaseData<JsonObject>> getAllApplication(@Field("params") String params);

    /**
     * The appcenter/ prefix separates this from the unprefixed IFrameApi call of the same name.
     */
    @FormUrlEncoded
    @POST("appcenter/addmyapplication")
    m_2<BaseData<JsonObject>> addMyApplication(@Field("params") String params);

    @FormUrlEncoded
    @POST("appcenter/delmyapplication")
    m_2<BaseData<JsonObject>> delMyApplication(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_checkshellsmsverifycode_v8")
    m_2<BaseData<JsonObject>> verifySmsV8(@Field("params") String params);

    /**
     * The framepub/ prefix separates this from the unprefixed IFrameApi call of the same name.
     */
    @FormUrlEncoded
    @POST("framepub/personal_sendshellsmsverifycode_mobile_v8")
    m_2<BaseData<JsonObject>> sendShellSmsVerifyCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_sendshellsmsverifycode_id_v8")
    m_2<BaseData<JsonObject>> sendShellSmsVerifyId(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_resetpassword_v8")
    m_2<BaseData<JsonObject>> changePasswordBySmsV8(@Field("params") String params);

    @FormUrlEncoded
    @POST("update/checkappupdate")
    m_2<BaseData<UpdateBean>> update(@Field("params") String params);

    /**
     * Returns the same UpdateBean shape as update, but from the gray-update path.
     */
    @FormUrlEncoded
    @POST("update/checkgrayupdate")
    m_2<BaseData<UpdateBean>> grayUpdate(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/checkpassword")
    m_2<BaseData<JsonObject>> checkPassword(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/resetpwd")
    m_2<BaseData<JsonObject>> changePasswordBySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/getsmscode")
    m_2<BaseData<JsonObject>> sendSmsCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/checkloginid")
    m_2<BaseData<JsonObject>> checkLoginId(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/addreliablebydevicecode")
    m_2<BaseData<JsonObject>> addReliableByDeviceCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/getdevicecode")
    m_2<BaseData<JsonObject>> getDeviceCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/smslogin")
    m_2<BaseData<JsonObject>> smsLogin(@Field("params") String params);

    @FormUrlEncoded
    @POST("face/facelogin")
    m_2<BaseData<JsonObject>> faceLogin(@Field("params") String params);

    @FormUrlEncoded
    @POST("face/addreliablebyface")
    m_2<BaseData<JsonObject>> addReliableByFace(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/verifysmscode")
    m_2<BaseData<JsonObject>> verifySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/addreliablebysms")
    m_2<BaseData<JsonObject>> addReliableBySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/apphotstart")
    m_2<BaseData<JsonObject>> appHotStart(@Field("params") String params);

    /**
     * Returns BaseData<String> from error/uploaderror, unlike IEmpApi, which posts to
     * uploaderrorlog and gets a JsonObject.
     */
    @Multipart
    @POST("error/uploaderror")
    m_2<BaseData<String>> uploaderrorlog(@Part("params") RequestBody params, @Part MultipartBody.Part file);
}
