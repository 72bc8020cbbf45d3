/*
 * Retrofit interface for a single GET to a full URL given per call, which returns the raw response
 * body.
 */
package lib.frame.bridge.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 逆地理编码：按经纬度查询地址
 */
public interface BaiduMapApi {
    @GET
    Call<ResponseBody> getLocation(@Url String url);
}
