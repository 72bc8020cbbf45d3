/*
 * Loads a portal's detail for the home screen and keeps the chosen portal and its quick-start list
 * cached in ConfigStore. At or above empVersion 831.0, fetchPortalInfo makes one catalog-tabs
 * request. Below that, it chains quick-start, portal-list and card requests through
 * fetchPortalByGuid and loadCardsByPortal. Every successful path goes through parsePortalDetail,
 * which updates currentPortal and writes the caches before the bean reaches portalDetailLiveData.
 * Failures go to handleError, which can fall back to cached data. A separate chain,
 * loadApplicationCards, fills application cards and then applyCornerTips, and posts the result to
 * cardListLiveData.
 */
package portal.viewmodel

import io.reactivex.schedulers.Schedulers
import android.text.TextUtils
import android.util.SparseIntArray
import androidx.lifecycle.viewModelScope
import com.quaralia.app.R
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.data.restapi.domain.WplTipsBean
import com.quaralia.valvirio.features.main.portal.bean.WplCardBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalDetailBean
import com.quaralia.valvirio.features.main.portal.bean.WplQuickBean
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.common.AppContext
import app.common.ConfigStore
import com.mobile.core.rx.handler.CustomDataHandler
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.net.callback.ApiCallback as DataCallback
import service.locator.ServiceLocator
import app.ui.loading.LoadingViewModel
import app.valvirio.auth.AppCacheManager
import app.valvirio.auth.EmpVersionStore
import app.api.PortalRepository
import app.api.TipsApi
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class PortalViewModel : LoadingViewModel() {

    /**
     * Resolved once per view model; loginId is read from its user info right away, so the provider
     * must be registered before construction.
     */
    private val mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * Part of every ConfigStore key below, so cached portals and quick lists are kept apart per
     * login.
     */
    val loginId = mCommonInfoProvider.userInfo.optString("loginid")!!
    val gson = Gson()

    // 局部可变配置
    var appGuid: String = ""
    /**
     * The portal all refresh methods target; it is written by initCache, parsePortalDetail,
     * handleError and setCurrentPortalFromBean, and stays null until one of them finds a portal.
     */
    var currentPortal: WplPortalChildrenBean? = null
        private set
    /**
     * Only read by parsePortalDetail when resetCurrent is true, which is the switchPortal path.
     */
    private var selectedPortal: WplPortalChildrenBean? = null

    val portalDetailLiveData = SingleLiveData<WplPortalDetailBean>()
    /**
     * First value is true on the cache and change paths and false on a plain load failure; the
     * second is a message, empty when there is nothing to show.
     */
    val resultLiveData = SingleLiveData<Pair<Boolean, String>>()
    val cardListLiveData = SingleLiveData<List<WplCardBean>>()

    /**
     * Call after appGuid is set, because the cache key includes it; it also sets currentPortal as
     * a side effect, so the refresh methods then target the cached portal.
     */
    fun initCache() {
        viewModelScope.launch {
            flow {
                // 加载当前门户缓存
                val currentPortalInfoStr = ConfigStore.getString("current_portal_info_$appGuid$loginId") ?: ""
                currentPortal = if (currentPortalInfoStr.isNotBlank()) {
                    gson.fromJson<WplPortalChildrenBean>(currentPortalInfoStr, object : TypeToken<WplPortalChildrenBean>() {}.type)
                } else null

                // 加载快速启动缓存
                val quickJsonStr = if (EmpVersionStore.empVersion >= 831.0) {
                    // At or above 831.0 the quick list is stored per portal, so with no cached
                    // portal there is nothing to load and the list stays empty.
                    currentPortal?.let { ConfigStore.getString("quickstart_${loginId}${it.portalguid}") ?: "" } ?: ""
                } else {
                    ConfigStore.getString("quickstart_${loginId}") ?: ""
                }

                val quickBeans = if (quickJsonStr.isNotBlank()) {
                    gson.fromJson<MutableList<WplQuickBean>>(quickJsonStr, object : TypeToken<MutableList<WplQuickBean>>() {}.type)
                } else mutableListOf()

                // quickChange is true, so the cached quick list is always treated as changed on
                // this first emission.
                emit(
                    WplPortalDetailBean(
                        quicklist = quickBeans,
                        currentPortal = currentPortal,
                        isCache = true,
                        quickChange = true
                    )
                )
            }.collect {
                portalDetailLiveData.value = it
            }
        }
    }

    /**
     * The portal is remembered so that parsePortalDetail can make it current once the server
     * confirms it, instead of switching before the request succeeds.
     */
    fun switchPortal(wplPortalChildrenBean: WplPortalChildrenBean) {
        selectedPortal = wplPortalChildrenBean
        fetchPortalInfo(
            wplPortalChildrenBean.portalguid, wplPortalChildrenBean.catalogguid,
            resetCurrent = true
        )
    }

    fun reloadPortalDetail() {
        // diff = true makes parsePortalDetail attach an index map from the old card list to the
        // new one.
        fetchPortalInfo(currentPortal?.portalguid ?: "", currentPortal?.catalogguid ?: "", diff = true)
    }

    fun refreshPortal() {
        // Blank guids let the server or fetchPortalByGuid choose the portal; isChange routes a
        // response without a portal to resultLiveData, and a failure to the change-failed message.
        fetchPortalInfo("", "", isChange = true)
    }

    fun refreshCurrentPortal() {
        val portalguid = currentPortal?.portalguid ?: ""
        val catalogguid = currentPortal?.catalogguid ?: ""
        // The third positional argument is useCache, so on failure handleError falls back to the
        // cached detail.
        fetchPortalInfo(portalguid, catalogguid, true)
    }

    fun refreshCards() {
        val portalguid = currentPortal?.portalguid ?: ""
        val catalogguid = currentPortal?.catalogguid ?: ""
        // order is only copied onto the bean when diff is set, which is why both are passed.
        fetchPortalInfo(portalguid, catalogguid, diff = true, order = true)
    }

    fun fetchPortalInfo(
        portalGuid: String,
        catelogGuid: String,
        useCache: Boolean = false,
        diff: Boolean = false,
        isChange: Boolean = false,
        resetCurrent: Boolean = false,
        order: Boolean = false
    ) {
        // The version gate picks between one catalog-tabs request and the older chain of separate
        // requests.
        if (EmpVersionStore.empVersion >= 831.0) {
            val proxy = PortalRepository.getCatalogTabs(portalGuid, catelogGuid, appGuid)
                ?.compose(RxSchedulers.applySchedulers())
                ?.observeOn(
                    Schedulers.io()
                )?.compose(object : CustomDataHandler<JsonObject, WplPortalDetailBean>() {
                    override fun handleCustomData(custom: JsonObject): WplPortalDetailBean {
                        return parsePortalDetail(custom, useCache, diff, isChange, resetCurrent, order)
                    }
                })
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable(this))
            proxy?.subscribe(object : DataCallback<WplPortalDetailBean>() {
                override fun onSuccess(obj: WplPortalDetailBean) {
                    // In cache or change mode, a bean with no current portal counts as nothing to
                    // show and is reported through resultLiveData; in other modes the bean is
                    // posted as is.
                    if (useCache || isChange) {
                        if (obj.currentPortal != null) portalDetailLiveData.setValue(obj)
                        else resultLiveData.setValue(true to "")
                    } else portalDetailLiveData.setValue(obj)
                }

                override fun onError(errorCode: Int, message: String?, jsonObject: JsonObject?) {
                    handleError(errorCode, message, useCache, diff, isChange, resetCurrent, order)
                }
            })

        } else {
            // A blank guid falls back to the current portal's guid; if that is also missing,
            // fetchPortalByGuid loads the portal list first.
            val guid = portalGuid.ifBlank { currentPortal?.portalguid ?: "" }
            fetchPortalByGuid(guid, useCache, diff, isChange, resetCurrent, order)
        }
    }

    fun fetchPortalByGuid(
        portalGuid: String,
        useCache: Boolean,
        diff: Boolean,
        isChange: Boolean,
        resetCurrent: Boolean,
        order: Boolean
    ) {
        // The quick start request always runs first, and its result is passed along; a failed
        // quick start gives null, and the card request still runs without a quicklist.
        loadQuickStart { quickJson ->
            if (portalGuid.isBlank() && currentPortal == null) {
                loadPortal {
                    val portalJson = it?.get("portal")
                    if (portalJson?.isJsonArray == true) {
                        val portals = gson.fromJson<List<WplPortalBean>>(
                            portalJson.asJsonArray, object : TypeToken<MutableList<WplPortalBean>>() {}.type
                        )
                        if (portals != null && portals.isNotEmpty()) {
                            if (!portals[0].children.isNullOrEmpty()) {
                                currentPortal = portals[0].children[0]
                                val guid = currentPortal?.portalguid ?: ""
                                // The raw portal array is passed on so that parsePortalDetail sees
                                // it in the merged response.
                                loadCardsByPortal(guid, quickJson?.get("quicklist"), portalJson, useCache, diff, isChange, resetCurrent, order)
                            }
                        }
                    }
                }
            } else {
                val portalGuidFinal = portalGuid.ifBlank { currentPortal?.portalguid ?: "" }
                loadCardsByPortal(portalGuidFinal, quickJson?.get("quicklist"), null, useCache, diff, isChange, resetCurrent, order)
            }
        }
    }

    fun loadPortal(callback: (JsonObject?) -> Unit) {
        // Failures are turned into a null callback, so callers tell failure from an empty answer
        // only by checking the JSON.
        SystemApiCall.getPortal(appGuid, "1")
            ?.compose(RxSchedulers.applySchedulers())
            ?.`as`(
                AutoDispose.autoDisposable(this)
            )
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onError(i: Int, s: String?, jsonObject: JsonObject?) {
                    callback.invoke(null)
                }

                override fun onSuccess(jsonObject: JsonObject?) {
                    callback.invoke(jsonObject)
                }
            })
    }

    fun loadQuickStart(callback: (JsonObject?) -> Unit) {
        SystemApiCall.getAppQuickStart()
            ?.compose(RxSchedulers.applySchedulers())
            ?.`as`(AutoDispose.autoDisposable(this))
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onError(i: Int, errorMsg: String, info: JsonObject) {
                    callback.invoke(null)
                }

                override fun onSuccess(jsonObject: JsonObject?) {
                    callback.invoke(jsonObject)
                }
            })

    }

    /**
     * Used only on the path below 831.0; it merges the separately fetched quicklist and portal
     * JSON into the card response so that parsePortalDetail can read one object, as the
     * catalog-tabs response allows.
     */
    fun loadCardsByPortal(
        portalGuid: String,
        quickJson: JsonElement?,
        portalJson: JsonElement?,
        useCache: Boolean,
        diff: Boolean,
        isChange: Boolean,
        resetCurrent: Boolean,
        order: Boolean
    ) {
        SystemApiCall.getCardByProtalGuid(portalGuid, appGuid)
            ?.compose(RxSchedulers.applySchedulers())
            ?.observeOn(Schedulers.io())
            ?.compose(object : CustomDataHandler<JsonObject, WplPortalDetailBean>() {
                override fun handleCustomData(custom: JsonObject): WplPortalDetailBean {
                    // add replaces any quicklist or portal member the card response already has.
                    if (quickJson != null) custom.add("quicklist", quickJson)
                    if (portalJson != null) custom.add("portal", portalJson)
                    return parsePortalDetail(custom, useCache, diff, isChange, resetCurrent, order)
                }
            })
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoadState(true)
            ?.`as`(AutoDispose.autoDisposable(this))
            ?.subscribe(object : DataCallback<WplPortalDetailBean>() {
                override fun onSuccess(obj: WplPortalDetailBean) {
                    if (useCache || isChange) {
                        if (obj.currentPortal != null) portalDetailLiveData.setValue(obj)
                        else {
                            resultLiveData.value = true to ""
                        }
                    } else portalDetailLiveData.setValue(obj)
                }

                override fun onError(errorCode: Int, message: String?, jsonObject: JsonObject?) {
                    handleError(errorCode, message, useCache, diff, isChange, resetCurrent, order)
                }
            })
    }

    /**
     * Runs on the io scheduler in both fetch paths and changes view model state there:
     * currentPortal and the ConfigStore entries are updated before the bean is posted.
     */
    fun parsePortalDetail(
        custom: JsonObject,
        useCache: Boolean,
        diff: Boolean,
        isChange: Boolean,
        resetCurrent: Boolean,
        order: Boolean
    ): WplPortalDetailBean {
        val bean = gson.fromJson<WplPortalDetailBean>(
            custom.toString(), object : TypeToken<WplPortalDetailBean>() {}.type
        )
        val quickList = bean.quicklist

        // Below 831.0 the quick list is saved under the login-only key whether or not the portal
        // was deleted; at or above it, it is saved later and only for a current portal.
        if (EmpVersionStore.empVersion < 831.0) {
             bean.quickChange = saveQuickList(quickList,"");
        }
        // A deleted portal or catalog takes the else branch, which clears every cache entry for
        // the current portal and sets currentPortal to null.
        if (!bean.isDelete() && !bean.isCatalogDelete()) {
            if (resetCurrent) {
                currentPortal = selectedPortal
            }
            // A portal list in the response wins over the switch target: its first child replaces
            // currentPortal even after resetCurrent.
            val childrenList = if (bean.portal.isNotEmpty()) {
                bean.portal[0].children
            } else null

            if (childrenList != null && childrenList.isNotEmpty()) {
                currentPortal = childrenList[0]
            } else {
                // With no portal list, the page fields from the response are copied onto the
                // existing current portal object.
                currentPortal?.apply {
                    backgroundimgurl = bean.backgroundimgurl
                    issmallscreenpage = bean.issmallscreenpage
                    pageurl = bean.pageurl
                }
            }
            currentPortal?.catalogguid = bean.catalogguid
            currentPortal?.catalogname = bean.catalogname
            if (diff) {
                // This compares against the detail still held in the LiveData, so it has to run
                // before the new bean is posted. The index map goes with the new bean.
                portalDetailLiveData.value?.let {
                    bean.indexDiff = diffCards(it.cardlist, bean.cardlist)
                }
                bean.isOrder = order
            }
            // Caches are written only when a current portal exists: its JSON under the per-login
            // key and the raw response under the showing key, which handleError reads back as a
            // fallback.
            currentPortal?.let {
                bean.currentPortal = it
                ConfigStore.putString("current_portal_info_$appGuid$loginId", gson.toJson(currentPortal))
                ConfigStore.putString("showing_protalguid_%s_%s？".format(loginId, it.portalguid), custom.toString())
                if (EmpVersionStore.empVersion >= 831.0) {
                    bean.quickChange = saveQuickList(quickList,it.portalguid);
                }
            }
        } else {
            bean.currentPortal = currentPortal
            ConfigStore.remove("current_portal_info_$appGuid$loginId")
            if (currentPortal != null) {
                ConfigStore.remove("showing_protalguid_%s_%s？".format(loginId, currentPortal!!.portalguid))
                if (EmpVersionStore.empVersion >= 831.0) {
                    ConfigStore.remove("quickstart_${loginId}${currentPortal!!.portalguid}")
                }
                currentPortal = null
            }
        }
        return bean
    }

    /**
     * Returns true only when the new list serializes differently from what is stored. For example,
     * if "[]" is stored and the new list is empty, both strings are "[]", nothing is written and
     * the result is false.
     */
    fun saveQuickList(quickList: List<WplQuickBean>, portalGuid: String): Boolean {
        var quickStartKey = "quickstart_$loginId"
        if (EmpVersionStore.empVersion >= 831.0){
            // At or above 831.0 a blank guid has no key to store under, so nothing is saved and
            // the result is false.
            if (portalGuid.isBlank())return false;
            quickStartKey = "quickstart_${loginId}${portalGuid}"
        }
        val quickJsonStr = ConfigStore.getString(quickStartKey)
        val quickJsonStrNew = gson.toJson(quickList)
        if (quickJsonStr != quickJsonStrNew){
            ConfigStore.putString(quickStartKey, quickJsonStrNew)
            return true;
        }
        return false
    }


    /**
     * Picks a fallback by mode: cache mode tries stored data, change mode reports a change
     * failure, and any other mode reports the server message or a generic load failure.
     */
    fun handleError(
        errorCode: Int,
        msg: String?,
        useCache: Boolean,
        diff: Boolean,
        isChange: Boolean,
        resetCurrent: Boolean,
        order: Boolean
    ) {
        if (useCache) {
            var flag = false
            // First fallback is the raw response cached under the showing key for the current
            // portal; quickChange is false because no new quick list came with it.
            currentPortal?.let { portal ->
                val showProtalKeyST = "showing_protalguid_%s_%s？".format(loginId, portal.portalguid)
                val prefStr = ConfigStore.getString(showProtalKeyST)
                // Gson gives null for a null string, so a missing cache entry goes on to the next
                // fallback.
                val detail = gson.fromJson<WplPortalDetailBean?>(
                    prefStr, object : TypeToken<WplPortalDetailBean>() {}.type
                )
                if (detail != null) {
                    detail.currentPortal = portal
                    detail.quickChange = false
                    portalDetailLiveData.setValue(detail)
                    flag = true
                }
            }

            if (!flag) {
                // Second fallback: the first child of the first portal group held by
                // AppCacheManager becomes current, and the cached card list (empty if none) is
                // posted with it.
                AppCacheManager.getPortal()?.let { jsonPortal ->
                    val portal = gson.fromJson<List<WplPortalBean>>(
                        jsonPortal.toString(), object : TypeToken<MutableList<WplPortalBean>>() {}.type
                    )
                    if (portal.isNotEmpty() && portal[0].children.isNotEmpty()) {
                        currentPortal = portal[0].children[0]
                    }
                    val bean = AppCacheManager.getCardList()?.let {
                        gson.fromJson<MutableList<WplCardBean>>(
                            it.toString(), object : TypeToken<MutableList<WplCardBean>>() {}.type
                        )
                    }
                    portalDetailLiveData.setValue(
                        WplPortalDetailBean(
                            cardlist = bean ?: mutableListOf(),
                            currentPortal = currentPortal
                        )
                    )
                    flag = true
                }
            }

            // With no cache at all the screen gets a result with an empty message, the same as a
            // success with no portal.
            if (!flag)
                resultLiveData.value = true to ""
        } else if (isChange) {
            var msg = AppContext.application.getString(R.string.module_portal_change_fail)
            resultLiveData.value = true to msg
        } else {
            var msg = msg ?: AppContext.application.getString(R.string.module_portal_get_fail)
            resultLiveData.value = false to msg
        }
    }

    // =================== 角标功能 ===================
    open fun applyCornerTips(beans: List<WplCardBean>) {
        val flag = TipsApi.fetchTips()
            ?.compose(object : CustomDataHandler<JsonObject, List<WplCardBean>>() {
                override fun handleCustomData(jsonObject: JsonObject): List<WplCardBean> {
                    // 解析接口中返回的 json array
                    val array = jsonObject.getAsJsonArray("cornerlist")
                    val tips: MutableList<WplTipsBean> = gson.fromJson<MutableList<WplTipsBean>>(
                        array,
                        object : TypeToken<MutableList<WplTipsBean?>?>() {}.type
                    )
                    // 生成map
                    val tipsNum: MutableMap<String?, Int?> = HashMap<String?, Int?>()
                    for (tipsBeans in tips) {
                        val (code, count) = tipsBeans
                        if (!TextUtils.isEmpty(code)) {
                            tipsNum.put(code, count)
                        }
                    }
                    // 遍历每个应用，根据code设置对应的tips信息
                    for (card in beans) {
                        if (!card.applicationlist.isNullOrEmpty()) {
                            for (application in card.applicationlist!!) {
                                if (application != null && application.params != null && application.params!!
                                        .containsKey("tips")
                                ) {
                                    val code: String? = application.params?.get("tips")
                                    // Only applications whose "tips" parameter matches a returned
                                    // code get a value; a null count becomes "0". For example,
                                    // counts {"a": 3} and an app with tips "a" give "3".
                                    if (!code.isNullOrBlank() && tipsNum.containsKey(code)) {
                                        application.setTips((tipsNum.get(code) ?: 0).toString())
                                    }
                                }
                            }
                        }
                    }
                    return beans

                }
            })
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`(AutoDispose.autoDisposable(this))
            ?.subscribe(object : DataCallback<List<WplCardBean>>() {
                override fun onSuccess(obj: List<WplCardBean>) {
                    cardListLiveData.setValue(obj)
                }

                override fun onError(code: Int, msg: String, jsonObject: JsonObject) {
                    cardListLiveData.setValue(beans)
                }

            })
        // A null result means no request chain was built, so the cards are posted right away
        // without tips.
        if (flag == null) {
            cardListLiveData.value = beans
        }
    }

    // =================== 应用填充相关 ===================
    fun loadApplicationCards() {
        // Only application cards are filled, and only after a detail has been posted; with none,
        // nothing is requested and cardListLiveData is not set.
        val data = portalDetailLiveData.value?.cardlist?.filter { it.isApplicationCard() }
        if (data != null && data.isNotEmpty()) {
            // flatMap merges the per-card requests as they finish, so the list given to
            // onCardsLoaded need not keep the original card order.
            Observable.fromIterable(data)
                .flatMap { wplCardBean -> loadCardApplications(this, wplCardBean) }
                .compose(RxSchedulers.applySchedulers())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe({ list -> onCardsLoaded(this, list) }, { throwable -> logError(throwable) })
        }
    }


    /**
     * For each new index, stores that card's index in the old list by equals, or -1 if it is gone.
     * For example, old [A, B] and new [B, C] give {0: 1, 1: -1}.
     */
    open fun diffCards(oldData: List<WplCardBean>, newData: List<WplCardBean>): SparseIntArray {
        val indexMap = SparseIntArray(newData.size)
        for (i in newData.indices) {
            indexMap.append(i, oldData.indexOf(newData[i]))
        }
        return indexMap
    }

    fun setCurrentPortalFromBean(s: WplPortalChildrenBean?) {
        currentPortal = s
    }

    companion object {

        private fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }

        fun onCardsLoaded(v: PortalViewModel, list: List<WplCardBean>) {
            v.applyCornerTips(list)
        }

        fun loadCardApplications(v: PortalViewModel, cardDetailBean: WplCardBean): ObservableSource<WplCardBean>? {
            val cardguid = cardDetailBean.cardguid
            // A card whose guid contains the app_center string is a group card, and its
            // applications are requested with a blank row guid.
            val isGroupCard = cardguid.contains(AppContext.application.getString(R.string.app_center))
            val rowGuid = if (isGroupCard) "" else cardDetailBean.rowguid

            return SystemApiCall.getCardApplications(v.currentPortal?.portalguid ?: "", rowGuid)
                ?.compose<List<ApplicationBean>>(object : CustomDataHandler<JsonObject, List<ApplicationBean>>() {
                    override fun handleCustomData(custom: JsonObject): List<ApplicationBean>? {
                        return try {
                            // A response without a "list" array, or one that does not parse, gives
                            // an empty application list instead of an error.
                            val beans = custom.get("list").asJsonArray
                            v.gson.fromJson<List<ApplicationBean>>(
                                beans,
                                object : TypeToken<MutableList<ApplicationBean?>?>() {}.type
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mutableListOf()
                        }
                    }
                })
                ?.subscribeOn(Schedulers.io())
                ?.map { beans -> attachApplications(cardDetailBean, beans) }
        }

        private fun attachApplications(
            cardDetailBean: WplCardBean,
            beans: List<ApplicationBean>
        ): WplCardBean {
            setCardApplications(cardDetailBean, beans)
            return cardDetailBean
        }

        private fun setCardApplications(
            bean: WplCardBean,
            list: List<ApplicationBean>
        ): WplCardBean {
            bean.applicationlist = list
            return bean
        }
    }
}
