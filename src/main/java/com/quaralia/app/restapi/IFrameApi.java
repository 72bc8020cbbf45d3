/*
 * Retrofit declarations for frame-level endpoints used by FrameApiCall: rate-limit validation, SMS
 * codes, phone number change, gesture passwords, adding and removing my applications, and corner
 * counts. All but getModuleTips post one form field named params. tooManyRequestValidate also
 * sends a clientid header, and data is typed as Object there rather than JsonObject.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IFrameApi {

    @FormUrlEncoded
    @POST("operationratelimit/validate")
    Observable<BaseData<Object>> tooManyRequestValidate(@Header("clientid") String clientid, @Field("params") String params);

    @FormUrlEncoded
    @POST("personal_sendshellsmsverifycode_mobile_v8")
    Observable<BaseData<JsonObject>> sendShellSmsVerifyCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("personal_updatephonenum_v8")
    Observable<BaseData<JsonObject>> updatePhoneNum(@Field("params") String params);

    @FormUrlEncoded
    @POST("deletegesturepassword")
    Observable<BaseData<JsonObject>> deleteGesturePassword(@Field("params") String params);

    @FormUrlEncoded
    @POST("uploadgesturepassword")
    Observable<BaseData<JsonObject>> uploadGesturePassword(@Field("params") String params);

    @FormUrlEncoded
    @POST("enablegesturepassword")
    Observable<BaseData<JsonObject>> checkEnableGesturePassword(@Field("params") String params);

    @FormUrlEncoded
    @POST("checkgesturepassword")
    Observable<BaseData<JsonObject>> checkGesturePassword(@Field("params") String params);

    @FormUrlEncoded
    @POST("addmyapplication")
    Observable<BaseData<JsonObject>> addMyApplication(@Field("params") String params);

    @FormUrlEncoded
    @POST("delmyapplication")
    Observable<BaseData<JsonObject>> delMyApplication(@Field("params") String params);

    /**
     * Returns an unexecuted Call with the raw body, so the caller runs it and parses the response
     * itself.
     */
    @FormUrlEncoded
    @POST("getcornercountlist_v7")
    Call<ResponseBody> getTips(@Field("params") String params);

    @POST
    Call<ResponseBody> getModuleTips(@Url String url);

}
