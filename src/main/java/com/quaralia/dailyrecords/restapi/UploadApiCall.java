package com.quaralia.dailyrecords.restapi;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.IEmpApi;
import com.quaralia.core.rxjava.bean.BaseData;

import java.io.File;
import java.util.UUID;

import app.core.net.RetrofitFactory;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a rotated records file to {uploadUrl}uploaderrorlog as multipart: the JSON params
 * (file name, content type ".log", the random key of this attempt) and the file itself.
 */
public final class UploadApiCall {

    private static volatile String randomKey = UUID.randomUUID().toString();

    private UploadApiCall() {
    }

    public static Observable<BaseData<JsonObject>> uploaderrorlog(String uploadUrl, File file) {
        IEmpApi api = RetrofitFactory.getService(uploadUrl, IEmpApi.class);
        if (api == null || file == null || !file.isFile()) {
            return Observable.error(new IllegalStateException("nothing to upload"));
        }
        JsonObject params = new JsonObject();
        params.addProperty("filename", file.getName());
        params.addProperty("contenttype", ".log");
        params.addProperty("randomkey", randomKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return api.uploaderrorlog(RequestBody.create(MediaType.parse("text/plain"), params.toString()),
                MultipartBody.Part.createFormData(file.getName(), file.getName(), body));
    }

    /** A new key for the next attempt, so the server can tell attempts apart. */
    public static void updateRandomKey() {
        randomKey = UUID.randomUUID().toString();
    }
}
