/*
 * Retrofit declarations for system-level endpoints. They cover portal and card setup, tab lists,
 * app start parameters, auth codes, the app center, SMS and password flows, update checks, mobile
 * and face login, trusted-device registration and error upload. Each path starts with its own
 * group segment, such as system/, mobilelogin/ or framepub/, unlike the paths in IEmpApi. All but
 * the error upload take a single form-encoded params field holding a JSON string. Data is typed as
 * JsonObject, Map, UpdateBean or String depending on the endpoint.
 */
package com.quaralia.app.restapi;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ISystemApi {

    /**
     * Card endpoints are split between usercard/ for the user's own card set and system/ below for
     * cards fetched by portal guid.
     */
    @FormUrlEncoded
    @POST("usercard/getcanoperatecard")
    Observable<BaseData<JsonObject>> getCanOperateCard(@Field("params") String params);

    @FormUrlEncoded
    @POST("usercard/ordermycard")
    Observable<BaseData<JsonObject>> orderMyCard(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/getcardbyprotalguid")
    Observable<BaseData<JsonObject>> getCardByProtalGuid(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/getportal")
    Observable<BaseData<JsonObject>> getPortal(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/tablist")
    Observable<BaseData<JsonObject>> getTabList(@Field("params") String params);

    /**
     * appstartparams and appquickstart are separate endpoints under system/, each with its own
     * method.
     */
    @FormUrlEncoded
    @POST("system/appstartparams")
    Observable<BaseData<JsonObject>> getAppStartParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("system/appquickstart")
    Observable<BaseData<JsonObject>> getAppQuickStart(@Field("params") String params);

    /**
     * getUserAuthCode and getUserAuthCodeSoa take the same argument and differ only in the common/
     * or frame/ prefix. Both map data to Map<String, Object> rather than JsonObject.
     */
    @FormUrlEncoded
    @POST("common/getUserAuthCode")
    Observable<BaseData<Map<String, Object>>> getUserAuthCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("frame/getUserAuthCode")
    Observable<BaseData<Map<String, Object>>> getUserAuthCodeSoa(@Field("params") String params);

    @FormUrlEncoded
    @POST("error/uploadappdownloadtag")
    Observable<BaseData<JsonObject>> uploadAppDownloadTag(@Field("params") String params);

    /**
     * App center calls fetch the user's applications for native display and the full list for
     * search.
     */
    @FormUrlEncoded
    @POST("appcenter/getmyapplicationfornative")
    Observable<BaseData<JsonObject>> getCardApplications(@Field("params") String params);

    @FormUrlEncoded
    @POST("appcenter/getallapplicationforsearch")
    Observable<BaseData<JsonObject>> getAllApplication(@Field("params") String params);

    /**
     * Same endpoint names as the unprefixed addmyapplication and delmyapplication in IFrameApi,
     * but under appcenter/, so the request path differs between the two interfaces.
     */
    @FormUrlEncoded
    @POST("appcenter/addmyapplication")
    Observable<BaseData<JsonObject>> addMyApplication(@Field("params") String params);

    @FormUrlEncoded
    @POST("appcenter/delmyapplication")
    Observable<BaseData<JsonObject>> delMyApplication(@Field("params") String params);

    /**
     * The framepub/ v8 group checks an SMS code, sends one by mobile or by id, and resets the
     * password. sendShellSmsVerifyCode here is the framepub/ counterpart of the unprefixed path in
     * IFrameApi.
     */
    @FormUrlEncoded
    @POST("framepub/personal_checkshellsmsverifycode_v8")
    Observable<BaseData<JsonObject>> verifySmsV8(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_sendshellsmsverifycode_mobile_v8")
    Observable<BaseData<JsonObject>> sendShellSmsVerifyCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_sendshellsmsverifycode_id_v8")
    Observable<BaseData<JsonObject>> sendShellSmsVerifyId(@Field("params") String params);

    @FormUrlEncoded
    @POST("framepub/personal_resetpassword_v8")
    Observable<BaseData<JsonObject>> changePasswordBySmsV8(@Field("params") String params);

    /**
     * update and grayUpdate both map data to UpdateBean, the same type as checksoftwareupdate in
     * IEmpApi.
     */
    @FormUrlEncoded
    @POST("update/checkappupdate")
    Observable<BaseData<UpdateBean>> update(@Field("params") String params);

    @FormUrlEncoded
    @POST("update/checkgrayupdate")
    Observable<BaseData<UpdateBean>> grayUpdate(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/checkpassword")
    Observable<BaseData<JsonObject>> checkPassword(@Field("params") String params);

    /**
     * Password reset by SMS exists both here under mobilelogin/ and as changePasswordBySmsV8 under
     * framepub/.
     */
    @FormUrlEncoded
    @POST("mobilelogin/resetpwd")
    Observable<BaseData<JsonObject>> changePasswordBySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/getsmscode")
    Observable<BaseData<JsonObject>> sendSmsCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/checkloginid")
    Observable<BaseData<JsonObject>> checkLoginId(@Field("params") String params);

    /**
     * Trusted-device registration comes in three forms: by device code here, by face under face/
     * below, and by SMS under mobilelogin/.
     */
    @FormUrlEncoded
    @POST("mobilelogin/addreliablebydevicecode")
    Observable<BaseData<JsonObject>> addReliableByDeviceCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/getdevicecode")
    Observable<BaseData<JsonObject>> getDeviceCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/smslogin")
    Observable<BaseData<JsonObject>> smsLogin(@Field("params") String params);

    /**
     * Face login and face-based trust use the face/ group instead of mobilelogin/.
     */
    @FormUrlEncoded
    @POST("face/facelogin")
    Observable<BaseData<JsonObject>> faceLogin(@Field("params") String params);

    @FormUrlEncoded
    @POST("face/addreliablebyface")
    Observable<BaseData<JsonObject>> addReliableByFace(@Field("params") String params);

    /**
     * verifySms is the mobilelogin/ counterpart of verifySmsV8 under framepub/.
     */
    @FormUrlEncoded
    @POST("mobilelogin/verifysmscode")
    Observable<BaseData<JsonObject>> verifySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/addreliablebysms")
    Observable<BaseData<JsonObject>> addReliableBySms(@Field("params") String params);

    @FormUrlEncoded
    @POST("mobilelogin/apphotstart")
    Observable<BaseData<JsonObject>> appHotStart(@Field("params") String params);

    /**
     * Same multipart shape as uploaderrorlog in IEmpApi, but posted to error/uploaderror with data
     * typed as String rather than JsonObject.
     */
    @Multipart
    @POST("error/uploaderror")
    Observable<BaseData<String>> uploaderrorlog(@Part("params") RequestBody params, @Part MultipartBody.Part file);
}
