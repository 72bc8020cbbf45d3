/*
 * Builds unexecuted Retrofit Calls for the single sign-on's OAuth 2 endpoints; the caller runs
 * them and reads the raw ResponseBody. api() reads the server URL at call time and returns null
 * when it is not set, and every public method then returns null, so callers must check. Form
 * fields combine caller extras, the SSO config's client values and, where needed, a value read
 * from the stored user token by storedToken.
 */
package app.framework.sso.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.sso.bean.SsoConfigBean;

import java.util.HashMap;
import java.util.Map;

import app.common.ConfigStore;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The OAuth 2 requests of the single sign-on: password grant, refresh grant, authorization code
 * and revoking, against the server at "oauth-rest-url" (rest/oauth2/...). The client id and scope
 * come from the SSO configuration; the refresh token and access token from the stored user token.
 */
public class SsoRequestFactory {
    interface OAuthApi {
        @FormUrlEncoded
        @POST("rest/oauth2/token")
        Call<ResponseBody> token(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("rest/oauth2/authcode")
        Call<ResponseBody> authCode(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("rest/oauth2/revoke")
        Call<ResponseBody> revoke(@FieldMap Map<String, String> fields);
    }

    private static OAuthApi api() {
        // Read on each call, so a changed setting applies to the next request.
        String url = ConfigStore.INSTANCE.getString("oauth-rest-url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Retrofit resolves "rest/oauth2/..." against the base URL, so a trailing slash keeps the
        // last path segment. Example: "base/sso" becomes "base/sso/", and requests go to
        // "base/sso/rest/oauth2/token".
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // No converter is added, so the interface can only use ResponseBody, as it does.
        return new Retrofit.Builder().baseUrl(url).build().create(OAuthApi.class);
    }

    /** A value of the stored user token ("config_token", which TokenManager.saveToken writes through ConfigManager); empty when there is none. */
    static String storedToken(String name) {
        // Any failure gives "": a missing setting, text that is not a JSON object, or a member
        // that cannot be read as a string.
        try {
            JsonObject token = JsonParser.parseString(ConfigStore.INSTANCE.getString("config_token")).getAsJsonObject();
            return token.has(name) ? token.get(name).getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Extras go in first, then client_id and scope overwrite them; null config fields become "". A
     * null config leaves only the extras.
     */
    private static Map<String, String> fields(SsoConfigBean config, Map<String, String> extras) {
        Map<String, String> fields = new HashMap<>();
        if (extras != null) {
            fields.putAll(extras);
        }
        if (config != null) {
            fields.put("client_id", config.oauthclientid == null ? "" : config.oauthclientid);
            fields.put("scope", config.oauthscope == null ? "" : config.oauthscope);
        }
        return fields;
    }

    public static Call<ResponseBody> getToken(SsoConfigBean config, String userName, String encryptedPassword,
                                              Map<String, String> extras) {
        OAuthApi api = api();
        if (api == null) {
            // Null tells the caller no server URL is configured.
            return null;
        }
        Map<String, String> fields = fields(config, extras);
        fields.put("grant_type", "password");
        fields.put("username", userName);
        // The password is sent as given; the parameter name says the caller has already encrypted
        // it.
        fields.put("password", encryptedPassword);
        return api.token(fields);
    }

    public static Call<ResponseBody> refreshToken(SsoConfigBean config, Map<String, String> extras) {
        OAuthApi api = api();
        if (api == null) {
            return null;
        }
        Map<String, String> fields = fields(config, extras);
        fields.put("grant_type", "refresh_token");
        // Sends "" when there is no stored refresh token.
        fields.put("refresh_token", storedToken("refresh_token"));
        return api.token(fields);
    }

    public static Call<ResponseBody> getAuthCode() {
        OAuthApi api = api();
        if (api == null) {
            return null;
        }
        // Unlike the other requests, the client id comes from ConfigStore rather than an
        // SsoConfigBean, no scope is sent and no extras are accepted.
        Map<String, String> fields = new HashMap<>();
        fields.put("client_id", ConfigStore.INSTANCE.getString("oauth-client-id"));
        fields.put("access_token", storedToken("access_token"));
        return api.authCode(fields);
    }

    public static Call<ResponseBody> cancelAuthorize(SsoConfigBean config) {
        OAuthApi api = api();
        if (api == null) {
            return null;
        }
        Map<String, String> fields = fields(config, null);
        // Revoking sends the client fields plus the stored access token ("" when none is stored).
        fields.put("access_token", storedToken("access_token"));
        return api.revoke(fields);
    }
}
