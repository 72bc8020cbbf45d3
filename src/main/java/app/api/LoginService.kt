package app.api

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject
import io.reactivex.Observable
import v.b0.c
import v.b0.e
import v.b0.o_2

/**
 * Every call except getIdentityList takes params as an already serialized JSON string. Paths mix
 * the oauth2mem, mem and frame prefixes, all relative to the base URL supplied by the caller.
 */
interface LoginService {
    @o_2("oauth2mem/getloginparams")
    @e
    fun getLoginParams(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("frame/mobileappclient/mobilelogin")
    @e
    fun mobileLogin(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("oauth2mem/updateuserpassword")
    @e
    fun updatePassword(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("mem/getoulist")
    @e
    fun getOuList(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("oauth2mem/getmobile")
    @e
    fun getMobile(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("oauth2mem/checkmemmessagecode")
    @e
    fun checkMessageCode(@c("params") params: String): Observable<BaseData<JsonObject>>

    @o_2("mem/getisskipcheckidentity")
    @e
    fun isSkipCheckIdentity(@c("params") params: String): Observable<BaseData<JsonObject>>

    /**
     * This method takes the JsonObject itself rather than its string form, unlike the rest of this
     * interface.
     */
    @o_2("mem/getidentitylist")
    @e
    fun getIdentityList(@c("params") params: JsonObject): Observable<BaseData<JsonObject>>

    @o_2("oauth2mem/sendmemmessagecode")
    @e
    fun sendMessageCode(@c("params") params: String): Observable<BaseData<JsonObject>>
}
