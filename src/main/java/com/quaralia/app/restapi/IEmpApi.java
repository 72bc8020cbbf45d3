/*
 * Retrofit declarations for the endpoints called from EmpApiCall. Most take one form-encoded field
 * named params that holds a JSON string, and return an Observable of BaseData wrapping a
 * JsonObject. The exceptions are the update check, whose data maps to UpdateBean; the picture
 * lookup, which sends a query map; and the error log upload, which is multipart.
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
import retrofit2.http.QueryMap;

public interface IEmpApi {

    @FormUrlEncoded
    @POST("checkmobileversion")
    Observable<BaseData<JsonObject>> checkMobileVersion(@Field("params") String params);

    @FormUrlEncoded
    @POST("getmodulelist")
    Observable<BaseData<JsonObject>> modulelist(@Field("params") String params);

    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseData<JsonObject>> feedback(@Field("params") String params);

    @FormUrlEncoded
    @POST("checksoftwareupdate")
    Observable<BaseData<UpdateBean>> update(@Field("params") String params);

    @FormUrlEncoded
    @POST("checkuser")
    Observable<BaseData<JsonObject>> checkUser(@Field("params") String params);

    @FormUrlEncoded
    @POST("getappparams")
    Observable<BaseData<JsonObject>> getAppParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("addreliabledevice")
    Observable<BaseData<JsonObject>> addReliableDevice(@Field("params") String params);

    /**
     * The path ends in "?" and the options map is added as query parameters; no body is sent.
     */
    @POST("getUserPictureNew?")
    Observable<BaseData<JsonObject>> getHeadPicOrBackgroundColor(@QueryMap Map<String, String> options);

    /**
     * Carries a named params part plus a file part whose field name and file name are set inside
     * the MultipartBody.Part itself.
     */
    @Multipart
    @POST("uploaderrorlog")
    Observable<BaseData<JsonObject>> uploaderrorlog(@Part("params") RequestBody params, @Part MultipartBody.Part file);
}
