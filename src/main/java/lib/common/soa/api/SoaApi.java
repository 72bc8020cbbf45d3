package lib.common.soa.api;

import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Token refresh of the sign-on service: under the platform's "mobilelogin/" base, or under the
 * business frame's base when the SOA interface (frame version 951) is in use.
 */
public interface SoaApi {

    @FormUrlEncoded
    @POST("refreshtoken")
    Observable<BaseData<JsonObject>> refreshToken(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("mobilelogin/refreshtoken")
    Observable<BaseData<JsonObject>> refreshTokenSoa(@FieldMap Map<String, String> body);
}
