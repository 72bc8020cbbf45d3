/*
 * Loads a portal list from a local cache or from the network and publishes it as flat rows through
 * portalLiveData. Both paths go through parsePortalList, which turns a portal JSON array into one
 * row for each portal followed by one row for each of its children. The network path stores the
 * raw portal array under a key built from portalKey and the login id, which is the same key
 * initCache reads. Because of this, portalKey must be set before either call. The changed flag
 * becomes true whenever a portal list came from the cache or the network.
 */
package portal.viewmodel

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ConfigStore
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.main.portal.bean.WplPortalBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import app.network.rx.RxSchedulers
import app.net.callback.ApiCallback
import com.mobile.core.rx.handler.CustomDataHandler
import service.locator.ServiceLocator

open class WplPortalChangeViewModel : ViewModel() {
    /**
     * A portal header row is (portal, null, hasCategory) and a child row is (null, child,
     * hasCategory).
     */
    val portalLiveData = SingleLiveData<List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>>()

    var portalKey: String = ""
    var changed: Boolean = false

    private val gson = Gson()
    /**
     * Read from the common info provider's user info on first use, then kept for later calls.
     */
    val loginId by lazy {
        ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString("loginid")
    }

    fun parsePortalList(strPortalList: String): List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>> {
        val portals: List<WplPortalBean> = gson.fromJson(strPortalList, object : TypeToken<List<WplPortalBean>>() {}.type)

        val items: MutableList<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>> = mutableListOf()

        // Example: one portal gives false on every row, while zero or two portals give true.
        val hasCategory = portals.size != 1

        for (portal: WplPortalBean in portals) {
            items.add(Triple(portal, null, hasCategory))
            for (portalChild: WplPortalChildrenBean in portal.children) {
                items.add(Triple(null, portalChild, hasCategory))
            }
        }

        return items
    }

    /**
     * Fetches the portal data, parses it on the io scheduler and posts the rows on the main
     * thread. The error callback is empty, so a failed request leaves portalLiveData unchanged.
     */
    open fun loadPortals() {
        SystemApiCall.getPortal(
            portalKey,
            ""
        )
            ?.compose(RxSchedulers.transformer())
            ?.observeOn(Schedulers.io())
            ?.compose(object : CustomDataHandler<JsonObject, List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>>() {
                override fun handleCustomData(custom: JsonObject): List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>> {
                    val result: List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>
                    val jsPortal = custom.get("portal")
                    // A missing or non-array portal field yields an empty list and leaves both the
                    // cache and changed untouched.
                    if (jsPortal != null && jsPortal.isJsonArray) {
                        changed = true
                        // The key is "portal_all_" + portalKey + loginId, which matches the key
                        // initCache reads.
                        ConfigStore.putString("portal_all_" + portalKey + loginId, custom.get("portal").toString())
                        result = parsePortalList(jsPortal.asJsonArray.toString())
                    } else {
                        result = mutableListOf()
                    }
                    return result
                }
            })
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : ApiCallback<List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>>() {
                override fun onSuccess(data: List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>) {
                    portalLiveData.postValue(data)
                }

                public override fun onError(code: Int, message: String?, data: JsonObject?) {
                }
            })
    }

    fun initCache() {
        // emits the portal list cached for the current portal key and user, or an empty list
        val initFlow: Flow<List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>> = flow {
            val cacheJson = ConfigStore.getString("portal_all_" + portalKey + loginId)
            // A null or blank cache value emits an empty list instead of being parsed.
            if (!cacheJson.isNullOrBlank()) {
                changed = true
                emit(parsePortalList(cacheJson))
            } else {
                emit(mutableListOf())
            }
        }
        viewModelScope.launch {
            initFlow.collect { portals ->
                portalLiveData.postValue(portals)
            }
        }
    }
}
