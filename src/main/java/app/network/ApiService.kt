/*
 * Declares the Retrofit endpoints. Three of them are form-encoded POSTs that send a JSON object in
 * one "params" field and decode an ECBaseResponse wrapper. Two are GET downloads that take an
 * absolute URL. getMpDetail carries a @Timeout of 3000, which NetworkClient's interceptor applies
 * to connect, read and write.
 */
package app.network

import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.quaralia.ec.network.domain.ECAppletCardDetailEntity
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.network.domain.ECBaseResponse
import com.google.gson.JsonObject
import io.reactivex.Flowable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    /**
     * 加载精简化的小程序信息
     * */
    @Timeout(timeout = 3000)
    @FormUrlEncoded
    @POST("mp/getmpdetail")
    suspend fun getMpDetail(@Field("params") params: JsonObject?): ECBaseResponse<ECAppletDetailEntity>

    /**
     * 加载完整的小程序信息
     */
    @FormUrlEncoded
    @POST("appcenter/getapplicationdetail")
    suspend fun getApplicationDetail(@Field("params") params: JsonObject?): ECBaseResponse<ECAboutAppletEntity>

    /**
     * 加载小程序卡片详情
     */
    @FormUrlEncoded
    @POST("mp/getcardmpdetail")
    suspend fun getCardMpDetail(@Field("params") params: JsonObject?): ECBaseResponse<ECAppletCardDetailEntity>


    /**
     * 下载文件
     */
    @GET
    fun downloadUrl(@Url fileUrl: String): Flowable<ResponseBody>

    @GET
    @Streaming
    @Headers("Accept-Encoding: identity")
    suspend fun downloadRawUrl(@Url fileUrl: String): Response<ResponseBody>
}
