/*
 * Sends OAuth 2 token, auth-code and revoke requests through Retrofit with Gson and RxJava 2
 * adapters. Each public method builds form fields with client(), adds its grant-specific fields,
 * and calls a fresh Api. The returned Observable is cold: the request is made only when it is
 * subscribed. The base URL and the client values are read at call time, so later changes to
 * Preferences or ConfigStore apply to the next request.
 */
package app.framework.auth2.api;

import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.util.HashMap;
import java.util.Map;

import app.common.ConfigStore;
import app.framework.core.data.storage.Preferences;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import service.locator.ServiceLocator;

/**
 * The OAuth 2 token requests as BaseData observables, against the server that the token
 * presenter stored as "oauth-rest-url" (rest/oauth2/...); the refresh grant sends the saved
 * token's refresh token.
 */
public class TokenService {
    interface Api {
        @FormUrlEncoded
        @POST("rest/oauth2/token")
        Observable<BaseData<JsonObject>> token(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("rest/oauth2/authcode")
        Observable<BaseData<JsonObject>> authCode(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("rest/oauth2/revoke")
        Observable<BaseData<JsonObject>> revoke(@FieldMap Map<String, String> fields);
    }

    /**
     * Built anew on every call, so it always uses the URL currently stored under "oauth-rest-url".
     */
    private static Api api() {
        return new Retrofit.Builder()
                .baseUrl(Preferences.getInstance().get("oauth-rest-url"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * Caller params go in first and client_id and scope are put after, so they overwrite keys of
     * the same name. Example: {"scope":"x","device":"y"} keeps device and replaces scope. Null
     * params give just the two client fields.
     */
    private static Map<String, String> client(Map<String, String> params) {
        Map<String, String> fields = new HashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        fields.put("client_id", ConfigStore.INSTANCE.getString("oauth-client-id"));
        fields.put("scope", ConfigStore.INSTANCE.getString("oauth-client-scope"));
        return fields;
    }

    public static Observable<BaseData<JsonObject>> getToken(String loginId, String password, Map<String, String> params) {
        Map<String, String> fields = client(params);
        // The grant fields are put after client(), so they override any caller param with the same
        // key.
        fields.put("grant_type", "password");
        fields.put("username", loginId);
        fields.put("password", password);
        return api().token(fields);
    }

    public static Observable<BaseData<JsonObject>> refreshToken(Map<String, String> params) {
        Map<String, String> fields = client(params);
        fields.put("grant_type", "refresh_token");
        // The refresh token comes from the token held by ICommonInfoProvider at call time.
        fields.put("refresh_token", ServiceLocator.getService(ICommonInfoProvider.class).getToken().optString("refresh_token"));
        return api().token(fields);
    }

    public static Observable<BaseData<JsonObject>> getAuthCode() {
        // Only client_id and scope are sent; no token field is added.
        return api().authCode(client(null));
    }

    public static Observable<BaseData<JsonObject>> cancelAuthorize() {
        // Like getAuthCode, only the client fields are sent.
        return api().revoke(client(null));
    }
}
