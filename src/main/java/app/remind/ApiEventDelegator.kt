/*
 * Connects the JavaScript API objects of a web fragment to its native UI. initApis takes typed API
 * instances out of an ApiRegistry. observeEvents subscribes to their event LiveData and to the
 * shared audio and location state in DelegatorHub. Private handlers turn each (code, JSON) pair
 * into changes to the toolbar, search bar, error page, WebView or media indicators. Many handlers
 * answer the page through navigatorApi.callAliveEvent, echoing the incoming "port" value. initApis
 * has to run before observeEvents and the public accessors: every API field stays null until then,
 * and the safe calls on null fields silently skip the observer or call.
 */
package app.remind

import timber.log.Timber
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.download.OfflineFileUtils
import app.api.registry.ApiRegistry
import app.jsbridge2.JsResponseBuilder
import app.delegate.AudioState
import app.delegate.DelegatorHub
import app.delegate.LocationState
import app.tools.screenshot.ScreenshotHelper
import app.ui.dialog2.DialogFactory
import app.ui.dialog2.SingleSelectDialog
import app.ui.callback.MessageListener
import app.ui.state.ViewState
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletAudioApi
import com.quaralia.ec.api.ECAppletDeviceApi
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.api.ECAppletMiniH5Api
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.api.ECAppletRuntimeApi
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.api.ECAppletUIApi
import com.quaralia.ec.api.ECAppletUtilApi
import com.quaralia.ec.view.ECWebFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.common.AppContext
import app.common.device.DensityUtil
import java.io.File
import log.core.LogFormatter

/**
 * Bound to one fragment, which is the LifecycleOwner for every observer here and whose toolbar,
 * search view, WebView and state view the handlers change directly.
 */
class ApiEventDelegator(val fragment: ECWebFragment) {

    /**
     * Kept whole so that onActivityResult2 can reach every registered API, including ones that
     * have no typed field in this class.
     */
    private var apiWrapper: ApiRegistry?=null
    /**
     * The public API fields can be read from outside but are assigned only in initApis.
     */
    var eventApi: ECAppletEventApi?=null
        private set
    private var deviceApi: ECAppletDeviceApi?=null
    var ioApi: ECAppletIOApi?=null
        private set
    var navigatorApi: ECAppletNavigatorApi?=null
        private set
    private var pageApi: ECAppletPageApi?=null
    var runtimeApi: ECAppletRuntimeApi?=null
        private set
    var uiApi: ECAppletUIApi?=null
        private set
    var audioApi: ECAppletAudioApi?=null
        private set

    /**
     * Returns null while eventApi is unset, and otherwise whatever callEvent returns; code 16 in
     * onSearchEvent uses it to raise "OnSearch".
     */
    fun dispatchEvent(eventName: String, paramsJson: JsonObject? = null): Boolean? =
        eventApi?.callEvent(eventName, paramsJson)

    fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each registry entry is asked for its object through provideApi, and only objects that
        // implement ActivityResultListener receive the result; nothing happens before initApis.
        apiWrapper?.apis?.values?.forEach { impl ->
            val delegator = impl.provideApi()
            if (delegator is ActivityResultListener) {
                delegator.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    /* ---------------- LiveData 观察 ---------------- */
    fun removeObservers() {
        // removeObservers(fragment) drops every observer that this fragment registered on each
        // listed LiveData; entries for APIs that were never set are null and are skipped.
        listOf(
            uiApi?.eventLiveData,
            navigatorApi?.eventLiveData,
            deviceApi?.eventLiveData,
            pageApi?.eventLiveData,
            runtimeApi?.eventLiveData,
            ioApi?.eventLiveData
        ).forEach { it?.removeObservers(fragment) }
    }

    fun initApis(wrapperPackage: ApiRegistry ) {
        // Each field takes the registry entry stored under the given string key, so a key that is
        // renamed in the registry leaves the matching handler without events.
        this.apiWrapper = wrapperPackage
        eventApi = wrapperPackage.getApi<ECAppletEventApi>("event")
        deviceApi = wrapperPackage.getApi<ECAppletDeviceApi>("device")
        ioApi = wrapperPackage.getApi<ECAppletIOApi>("io")
        val h5Api = wrapperPackage.getApi<ECAppletMiniH5Api>("miniH5")
        navigatorApi = wrapperPackage.getApi<ECAppletNavigatorApi>("navigator")
        pageApi = wrapperPackage.getApi<ECAppletPageApi>("page")
        runtimeApi = wrapperPackage.getApi<ECAppletRuntimeApi>("runtime")
        val storageApi = wrapperPackage.getApi<ECAppletStorageApi>("storage")
        uiApi = wrapperPackage.getApi<ECAppletUIApi>("ui")
        val utilApi = wrapperPackage.getApi<ECAppletUtilApi>("util")
        audioApi = wrapperPackage.getApi<ECAppletAudioApi>("audio")
    }

    fun observeEvents() {
        // Each observer is tied to the fragment's lifecycle, so values arrive only while it is at
        // least STARTED. Every call adds new observers, so calling this twice makes each event
        // handled twice. The .also steps ignore observe's Unit result and only sequence the
        // registrations.
        navigatorApi?.eventLiveData?.observe(fragment, object : Observer<Pair<Int, JsonObject?>> {
            override fun onChanged(value: Pair<Int, JsonObject?>) {
                onSearchEvent(value)
            }
        })
            .also { pageApi?.eventLiveData?.observe(fragment) { onPageEvent(it) } }
            .also { runtimeApi?.eventLiveData?.observe(fragment) { onRuntimeEvent(it) } }
            .also { ioApi?.eventLiveData?.observe(fragment) { onIoEvent(it) } }
            .also { eventApi?.eventLiveData?.observe(fragment) { onCoreEvent(it) } }
            .also { DelegatorHub.audioDelegator?.stateLiveData?.observe(fragment) { onPlayRecordState(it) } }
            .also { DelegatorHub.locationDelegator?.stateLiveData?.observe(fragment) { onLocationState(it) } }
    }

    /* ---------------- 事件处理 ---------------- */

    private fun onSearchEvent(triple: Pair<Int, JsonObject?>) {
        // Codes 1, 2, 9, 16 and 17 are handled, and any other code is ignored.
        when (triple.first) {
            1->{
                // With no payload the branch returns without replying.
                val jsonObject = triple.second ?: return
                val port = jsonObject.get("port").asString
                // "which" goes into the data passed to success, while "port" is added to the
                // object success returns, one level up.
                navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject()
                    .apply {
                        addProperty("which", 0)
                    }).apply { addProperty("port", port) })
            }
            2 -> {
                val jsonObject = triple.second ?: return
                val port = jsonObject.get("port").asString
                val paramsJson: JsonElement? = jsonObject.get("paramsJson")
                // A missing position selects index 0.
                val which: Int = jsonObject.get("position")?.asInt ?: 0

                paramsJson?.let { paramsJson ->
                    if (paramsJson.isJsonObject) {
                        val jsonObj: JsonObject = paramsJson.asJsonObject
                        val titleWidth= jsonObj.get("titleWidth")?.asInt
                        val titles: JsonArray = jsonObj.getAsJsonArray("titles")
                        // An element whose asString throws becomes an empty string, so titleList
                        // keeps the array's length and order and positions still line up with the
                        // page's indices.
                        val titleList: List<String> = titles.map { titleJson ->
                            try {
                                titleJson.asString
                            } catch (_: Exception) {
                                ""
                            }
                        }

                        // The title count picks the UI: one title stays plain text, two become
                        // tabs, and zero or three-plus get a dropdown; for example three titles
                        // with position 1 show the second title and a down arrow.
                        when (titleList.size) {
                            1 -> {
                                fragment.toolbarHelper.setTitle(titleList[0])
                                // Tapping the single title always reports which 0 to the page.
                                fragment.toolbarBinding.tvTitle.setOnClickListener { onToolbarBackClick(port, it) }
                            }

                            2-> {
                                // Runs before the new TabLayout is added under the
                                // R.id.toolbar_center_extra id.
                                fragment.toolbarHelper.removeCenterExtraView()
                                fragment.toolbarBinding.tvTitle.visibility = View.GONE
                                val tabLayout = TabLayout(fragment.requireContext())
                                titleList.forEach { title ->
                                    val tab = tabLayout.newTab()
                                    tab.setText(title)
                                    tabLayout.addTab(tab)
                                    tabLayout.setTabIndicatorFullWidth(false)
                                    tabLayout.setTabTextColors(
                                        ContextCompat.getColor(AppContext.application, R.color.ec_text_secondary),
                                        ContextCompat.getColor(AppContext.application, R.color.ec_text_primary)
                                    )
                                    ContextCompat.getColor(AppContext.application, R.color.ec_primary_blue)

                                    tabLayout.setTabRippleColorResource(R.color.ec_transparent)
                                }
                                // Selecting a tab reports its zero-based position together with
                                // the same port.
                                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                                        val view = tab?.customView
                                        if (view is TextView) view.textSize = 13f
                                    }
                                    override fun onTabSelected(tab: TabLayout.Tab?) {
                                        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject()
                                            .apply {
                                                addProperty("which", tab?.position)
                                            }).apply { addProperty("port", port)  })
                                        val selectedView = tab?.customView
                                        if (selectedView is TextView) {
                                            selectedView.textSize = 16f
                                        }
                                    }
                                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                                })
                                // The id must be set before the ConstraintSet below, because its
                                // margins refer to the view by this id.
                                tabLayout.id = R.id.toolbar_center_extra
                                // The first added tab is already selected, so which 0 only
                                // triggers onTabReselected, which sends nothing. Any other valid
                                // which fires onTabSelected and reports that position back.
                                tabLayout.selectTab(tabLayout.getTabAt(which))
                                // The height is the toolbar's measured height at this moment,
                                // which is 0 if the toolbar has not been measured yet.
                                fragment.toolbarBinding.clToolbar.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, fragment.toolbarBinding.clToolbar.measuredHeight)
                                ConstraintSet().apply {
                                    clone(fragment.toolbarBinding.clToolbar)
                                    // 100dp margins at start and end keep the tabs clear of the
                                    // toolbar's side areas.
                                    setMargin(R.id.toolbar_center_extra,ConstraintSet.START,DensityUtil.dp2px(100f))
                                    setMargin(R.id.toolbar_center_extra,ConstraintSet.END,DensityUtil.dp2px(100f))
                                }.applyTo(fragment.toolbarBinding.clToolbar)
                            }

                            else -> {
                                fragment.toolbarHelper.removeCenterExtraView()
                                // The title starts with a down arrow; openTitlePopup switches it
                                // to an up arrow and onPopupDismiss puts the down arrow back.
                                fragment.toolbarBinding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ec_ic_arrow_down_dark), null
                                )
                                fragment.toolbarBinding.tvTitle.setCompoundDrawablePadding(8)
                                // The dialog is built from titleList, so the position it reports
                                // indexes the same list in onTitleSelected.
                                val popupMenu = DialogFactory.createSingleChoiceDialog(fragment.requireContext(),titleList, { adapter, view, position ->
                                    onTitleSelected(titleList,port,adapter,view,position)
                                })
                                popupMenu.setOnDismissListener { onPopupDismiss(it) }
                                // A which outside the titles (or an empty list) shows an empty
                                // title.
                                fragment.toolbarHelper.setTitle(titleList.getOrElse(which) { "" }).setOnClickListener { openTitlePopup(
                                    popupMenu,it) }
                            }
                        }
                    }
                }
            }
            // Only the exact string "0" turns isShow or isSearchable off; a missing value or "1"
            // leaves the bar visible and editable. A missing placeholder falls back to a string
            // resource.
            9 -> {
                val paramsJson = triple.second?.get("paramsJson")
                val port = triple.second?.get("port")?.asString
                if(paramsJson!=null&&paramsJson.isJsonObject){
                    val isShow= paramsJson.asJsonObject.get("isShow")?.asString!="0"
                    val isSearchable= paramsJson.asJsonObject.get("isSearchable")?.asString!="0"
                    val placeholder= paramsJson.asJsonObject.get("placeholder")?.asString?: AppContext.application.getString(R.string.ec_please_enter)
                    val keyword= paramsJson.asJsonObject.get("keyword")?.asString
                    // Runs before any searchView access below; if fragment.searchView is still
                    // null afterwards, every later step is skipped by the safe calls.
                    WebPageStyler.applySearchBar(fragment)
                    fragment.searchView?.binding?.etSearch?.setText(keyword)
                    // Puts the cursor after the preset keyword.
                    keyword?.let { fragment.searchView?.binding?.etSearch?.setSelection(it.length) }
                    // Every text reported by the search view is sent to the page as "keyword" with
                    // this event's port.
                    fragment.searchView?.addSearchListener { txt ->
                        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject().apply {
                            addProperty("keyword", txt)
                        }).apply {
                            addProperty("port", port)
                        })
                    }
                    fragment.searchView?.binding?.btnAction?.setOnClickListener { onSearchCancel(port,it) }
                    fragment.searchView?.binding?.etSearch?.hint=placeholder
                    fragment.searchView?.binding?.etSearch?.apply {
                        // When not searchable, the field can't take focus, so it stays visible but
                        // can't be typed in.
                        isFocusable = isSearchable
                        isFocusableInTouchMode = isSearchable
                    }
                    // Visibility is set last, after text, hint and focus are configured.
                    fragment.searchView?.visibility= if(isShow)View.VISIBLE else View.GONE
                }
            }

            // Sets the keyword from the page, answers on the navigator channel and also raises
            // "OnSearch" through eventApi. Nothing is sent when no search view exists.
            16 -> {
                val paramsJson = triple.second?.get("paramsJson")
                val port = triple.second?.get("port")?.asString
                if(paramsJson!=null&&paramsJson.isJsonObject){
                    val keyword= paramsJson.asJsonObject.get("keyword")?.asString
                    if(fragment.searchView!=null){
                        fragment.searchView?.binding?.etSearch?.setText(keyword)
                        keyword?.let { fragment.searchView?.binding?.etSearch?.setSelection(it.length) }
                        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject().apply {
                            addProperty("keyword", keyword)
                        }).apply {
                            addProperty("port", port)
                        })
                        val eventParams = JsonObject()
                        eventParams.addProperty("keyword", keyword)
                        eventParams.addProperty("port", port)
                        dispatchEvent("OnSearch",eventParams)
                    }
                }
            }
            // Always replies. The keyword stays "" unless the payload has a JSON object in
            // paramsJson and a search view exists, in which case it is the current field text.
            17 -> {
                val paramsJson = triple.second?.get("paramsJson")
                val port = triple.second?.get("port")?.asString
                var keyword=""
                if(paramsJson!=null&&paramsJson.isJsonObject){
                    if(fragment.searchView!=null){
                        keyword= fragment.searchView?.binding?.etSearch?.text.toString()
                    }
                }
                navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject().apply {
                    addProperty("keyword", keyword)
                }).apply {
                    addProperty("port", port)
                })
            }
        }
    }

    /**
     * Code 1 clears the back history and then reloads, so the reloaded page starts with no history
     * behind it.
     */
    private fun onPageEvent(triple: Pair<Int, JsonObject?>) = when (triple.first) {
        1 -> {
            fragment.wvContainer.clearHistory()
            fragment.wvContainer.reload()
        }
        3 -> {
            Timber.tag("EC").i(LogFormatter.format(triple.second))
            // Type 0, 1 and 2 map to the network, server and timeout messages; any other or
            // missing type gets the generic page-load message.
            val resId = when (triple.second?.get("type")?.asInt) {
                0 -> R.string.ec_web_error_network
                1 -> R.string.ec_web_error_server
                2 -> R.string.ec_web_error_request_timeout
                else -> R.string.ec_web_error_pageload
            }
            // The state is switched first; the text is passed on only if the error view implements
            // MessageListener.
            fragment.rootBinding.multiStateView.setCurrentViewState(ViewState.UNKNOWN_ERROR)
            // 👉 往错误页 helper 发消息
            fragment.rootBinding.multiStateView.getStateView(ViewState.UNKNOWN_ERROR).let { errorView ->
                if (errorView is MessageListener) {
                    errorView.onMessage(AppContext.application.getString(resId))
                }
            }

        }
        else -> {}
    }

    /**
     * Code 1 wipes history, cache including disk files (true), and form data. Codes 2 and 3 set
     * the same location indicator that LocationState drives.
     */
    private fun onRuntimeEvent(triple: Pair<Int, JsonObject?>) = when (triple.first) {
        1 ->{
            fragment.wvContainer.clearHistory()
            fragment.wvContainer.clearCache(true)
            fragment.wvContainer.clearFormData()
        }
        2 -> {
            fragment.updateRemindState(MediaState.STATE_LOCATION, true)
        }
        3 -> {
            fragment.updateRemindState(MediaState.STATE_LOCATION, false)
        }
        else -> {}
    }


    private fun onIoEvent(triple: Pair<Int, JsonObject?>) = when (triple.first) {
        1 -> {
            // captureType defaults to 1; 1 is passed as "1" and any other value as "0".
            val captureType = triple.second?.get("captureType")?.asInt ?: 1
            val fatherPath = OfflineFileUtils.tempDir
            val fatherFile = File(fatherPath)
            // The temp directory is created on demand; the result of mkdirs is not checked.
            if (!fatherFile.exists()) {
                fatherFile.mkdirs()
            }
            // The name is the current epoch milliseconds plus ".jpg".
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val screen = ScreenshotHelper.getInstance()
            screen.prepare(
                fragment.wvContainer,
                fatherPath,
                if (captureType == 1) "1" else "0",
                fileName,
                fragment.activity
            ) {
                // Whatever the helper returns to this callback is handed to
                // ioApi.screenShotCallback; capture runs only after prepare has stored the target
                // and callback.
                ioApi?.screenShotCallback(it)
            }
            screen.capture()
        }

        else -> {}
    }

    /**
     * Only code 1 acts: it posts CONTENT, using postValue, which works from any thread, and stops
     * renderTimer; other codes and null are ignored.
     */
    private fun onCoreEvent(code: Int?) {
        if (code == 1) {
            fragment.viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
            fragment.renderTimer.cancel()
        }
    }

    /**
     * Start and stop states for playing and recording toggle two separate indicators; null and
     * other states leave both unchanged.
     */
    private fun onPlayRecordState(state: AudioState?) {
        when (state) {
            AudioState.PLAYING_START -> {
                fragment.updateRemindState(MediaState.STATE_PLAY, true)
            }

            AudioState.PLAYING_STOP -> {
                fragment.updateRemindState(MediaState.STATE_PLAY, false)
            }

            AudioState.RECORDING_START -> {
                fragment.updateRemindState(MediaState.STATE_RECORD, true)

            }

            AudioState.RECORDING_STOP -> {
                fragment.updateRemindState(MediaState.STATE_RECORD, false)
            }
            else -> {}
        }
    }

    /**
     * The same location indicator is also set by runtime codes 2 and 3, so whichever source
     * arrives last decides what is shown.
     */
    private fun onLocationState(state: LocationState?) {
        when (state) {
            LocationState.STARTING -> {
                fragment.updateRemindState(MediaState.STATE_LOCATION, true)
            }

            LocationState.STOPPING -> {
                fragment.updateRemindState(MediaState.STATE_LOCATION, false)
            }

            else -> {}
        }
    }

    /* ----------------  util ---------------- */
    private fun openTitlePopup(popupMenu: SingleSelectDialog,it: View?) {
        // Shows an up arrow while the dialog is open.
        fragment.toolbarBinding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                fragment.requireContext(),
                R.drawable.ec_ic_arrow_up_dark
            ),
            null
        )
        // setCompoundDrawablePadding takes pixels, so this is 8px, not 8dp.
        fragment.toolbarBinding.tvTitle.setCompoundDrawablePadding(8)
        popupMenu.show()
    }

    private fun  onSearchCancel(port: String?,v:View?) {
        // Clears the field and reports an empty keyword to the page with the given port.
        fragment.searchView?.binding?.etSearch?.setText("")
        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject().apply {
            addProperty("keyword", "")
        }).apply {
            addProperty("port", port)
        })
    }
    /**
     * Sends which 0 in the same form as code 1 of onSearchEvent.
     */
    private fun  onToolbarBackClick(port: String?,v:View) {
        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject()
            .apply {
                addProperty("which", 0)
            }).apply { addProperty("port", port) })
    }

    private fun onTitleSelected(titleList: List<String>, port: String?, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Shows the chosen title and reports its position, which matches the dialog's item order.
        fragment.toolbarHelper.setTitle(titleList.get(position))
        navigatorApi?.callAliveEvent(JsResponseBuilder.success(JsonObject()
            .apply {
                addProperty("which", position)
            }).apply { addProperty("port", port) })
    }


    /**
     * Runs on every dismissal, whether or not an item was chosen, and restores the down arrow.
     */
    private fun onPopupDismiss(dialog: DialogInterface?) {
        fragment.toolbarBinding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ec_ic_arrow_down_dark), null
        )
        fragment.toolbarBinding.tvTitle.setCompoundDrawablePadding(8)
    }
}
