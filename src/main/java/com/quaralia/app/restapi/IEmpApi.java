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
import retrofit2.http.QueryMap;

/**
 * Form calls send a single "params" field holding a JSON string. Paths are relative to a base url
 * ending in "/".
 */
public interface IEmpApi {

    @FormUrlEncoded
    @POST("checkmobileversion")
    m_2<BaseData<JsonObject>> checkMobileVersion(@Field("params") String params);

    @FormUrlEncoded
    @POST("getmodulelist")
    m_2<BaseData<JsonObject>> modulelist(@Field("params") String params);

    @FormUrlEncoded
    @POST("feedback")
    m_2<BaseData<JsonObject>> feedback(@Field("params") String params);

    @FormUrlEncoded
    @POST("checksoftwareupdate")
    m_2<BaseData<UpdateBean>> update(@Field("params") String params);

    @FormUrlEncoded
    @POST("checkuser")
    m_2<BaseData<JsonObject>> checkUser(@Field("params") String params);

    @FormUrlEncoded
    @POST("getappparams")
    m_2<BaseData<JsonObject>> getAppParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("addreliabledevice")
    m_2<BaseData<JsonObject>> addReliableDevice(@Field("params") String params);

    /**
     * No body is sent. The map's entries go into the query string after this path.
     */
    @POST("getUserPictureNew?")
    m_2<BaseData<JsonObject>> getHeadPicOrBackgroundColor(@QueryMap Map<String, String> options);

    /**
     * The params part is the JSON as text/plain. The file part carries its own form name and file
     * name.
     */
    @Multipart
    @POST("uploaderrorlog")
    m_2<BaseData<JsonObject>> uploaderrorlog(@Part("params") RequestBody params, @Part MultipartBody.Part file);
}
