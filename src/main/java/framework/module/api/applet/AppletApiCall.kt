package framework.module.api.applet

import app.core.net.RetrofitFactory
import app.valvirio.auth.AppUrls
import com.google.gson.JsonObject
import com.quaralia.core.rxjava.bean.BaseData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Platform calls about applets. Each returns null when no service can be built for the platform
 * address.
 */
object AppletApiCall {

    private interface AppletService {
        /** Whether the applet is among the user's common apps: custom {"added": "0"|"1"}. */
        @FormUrlEncoded
        @POST("appletisexistcommon")
        fun appletIsExistCommon(@Field("params") params: String): Observable<BaseData<JsonObject>>
    }

    @JvmStatic
    fun appletIsExistCommon(appGuid: String?): Observable<BaseData<JsonObject>>? {
        val service = RetrofitFactory.getService(AppUrls.getPlatformRestUrl(), AppletService::class.java) ?: return null
        val params = JsonObject()
        params.addProperty("appguid", appGuid)
        return service.appletIsExistCommon(params.toString())
    }
}
