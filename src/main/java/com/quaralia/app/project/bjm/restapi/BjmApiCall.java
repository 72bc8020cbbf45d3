package com.quaralia.app.project.bjm.restapi;

import com.google.gson.JsonObject;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import app.core.net.RetrofitFactory;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import service.locator.ProviderLocator;

/**
 * Requests of the site-monitoring pages, under business-rest-url + "mcert/app/": like the other
 * work-area calls they post one field, "params", holding a JSON string.
 */
public class BjmApiCall {

    interface IBjmApi {
        @FormUrlEncoded
        @POST("monitor/getmonitorlist")
        Call<ResponseBody> getMonitors(@Field("params") String params);
    }

    private static String baseUrl() {
        String url = ProviderLocator.getProvider(ICommonInfoProvider.class).getBusinessRestUrl() + "mcert/app/";
        return url.endsWith("/") ? url : url + "/";
    }

    /** The cameras of one section (biaoduanguid); the answer's custom is the monitor list. */
    public static Call<ResponseBody> getMonitors(String biaoduanguid) {
        IBjmApi api = RetrofitFactory.createService(baseUrl(), IBjmApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("biaoduanguid", biaoduanguid);
        return api.getMonitors(params.toString());
    }
}
