/*
 * Keeps the applets pinned to the floating panel in ConfigStore and shows the panel on activities.
 * saveApplet and removeApplet edit the semicolon-terminated id list under "Floating_Datas" and the
 * per-applet icon, thumbnail and detail entries. Both clear the "Floating_Datas_isInit" flag so
 * the next loadApplets rebuilds the in-memory applets map. attachFloatingPanel adds one
 * ECFloatingPanel per activity, binds it to the shared LiveData and then calls loadApplets, which
 * posts the panel icon and visibility. Panel position and dock side live here as shared state.
 */
package app.floating

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.auth.check.BitmapCodec
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.DensityUtil
import app.service.ServiceLocator
import app.ui.floating.FloatingDialog
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.floating.ECFloatingPanel
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECFloatingServiceProvider
import com.google.gson.Gson

object FloatingManager {
    /**
     * Icons pushed to every attached panel; loadApplets posts a single bitmap decoded from the
     * round background drawable.
     */
    private val iconList = SingleLiveData<ArrayList<Bitmap>>()
    val panelVisible = SingleLiveData<Boolean>()
    /**
     * In-memory applets by appId, in the order their ids appear in the stored list. It is filled
     * only by loadApplets and trimmed by removeApplet; saveApplet does not add to it.
     */
    val applets = LinkedHashMap<String, AppletItem>()
    private val internalInfoProvider = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)
    /**
     * Supplies the feature switch and the bind key that prefixes every per-applet storage key.
     */
    val floatingProvider = ServiceLocator.loadService(IECFloatingServiceProvider::class.java)

    /**
     * The floating panel's shared centre x: at first the screen width minus 32dp. For example,
     * 1080 px less 96 px gives 984.
     */
    var panelX = AppContext.application.resources.displayMetrics.widthPixels.toFloat() - DensityUtil.dp2px(32f)
    /**
     * The floating panel's shared centre y: at first two thirds of the screen height, e.g. 2400 px
     * gives 1600.
     */
    var panelY = AppContext.application.resources.displayMetrics.heightPixels * 2 / 3f

    /**
     * Whether the panel last snapped to the left edge.
     */
    var dockedLeft = false

    var enabled = true

    private fun updatePanelVisibility(floatingView: ECFloatingPanel?, visible: Boolean) {
        floatingView?.panelVisible = visible
    }

    private fun updateIconList(floatingView: ECFloatingPanel?, iconList: ArrayList<Bitmap>) {
        floatingView?.iconList = iconList
    }

    /**
     * Adds the id only if it isn't already stored. For example, "a;b;" splits to ["a","b",""], so
     * saving "c" writes "a;b;c;" while saving "a" changes nothing.
     */
    fun saveApplet(bean: AppletItem) {
        val floatingDatas = ConfigStore.getString("Floating_Datas")
        if (!floatingDatas.split(";").contains(bean.appId)) {
            ConfigStore.putString("Floating_Datas", "$floatingDatas${bean.appId};")
            // Per-applet keys follow the form <bindKey>_Floating_Datas_<appId>_icon, _bitmap and
            // _detailEntity, the same names loadApplets and removeApplet build.
            val prepareKey = "${floatingProvider?.floatDataBindKey()}_Floating_Datas_${bean.appId}"
            val encodedIcon = BitmapCodec.encodeToString(bean.icon)
            val detail = Gson().toJson(bean.detail)
            ConfigStore.putString("${prepareKey}_icon", encodedIcon)
            ConfigStore.putString("${prepareKey}_bitmap", BitmapCodec.encodeToString(bean.thumbnail))
            ConfigStore.putString("${prepareKey}_detailEntity", detail)
            // The applets map is not updated here; clearing the flag lets the next loadApplets
            // pick up the new entry.
            ConfigStore.remove("Floating_Datas_isInit")
        }
    }

    fun hasApplet(appId: String): Boolean {
        return ConfigStore.getString("Floating_Datas").split(";").contains(appId)
    }

    /**
     * Runs once per init flag: while "Floating_Datas_isInit" is non-empty it returns at once and
     * leaves applets as it is.
     */
    fun loadApplets() {
        if (ConfigStore.getString("Floating_Datas_isInit").isNotEmpty()) return
        ConfigStore.putString("Floating_Datas_isInit", "1")
        val floatingDatas = ConfigStore.getString("Floating_Datas")
        val prepareKey = "${floatingProvider?.floatDataBindKey()}_Floating_Datas"

        // The trailing separator yields an empty string, which the filter drops.
        floatingDatas.split(";").filter { it.isNotEmpty() }.apply {
            applets.clear()
            forEach { key ->
                if (key.isNotEmpty()) {
                    val icon = BitmapCodec.decodeFromString(ConfigStore.getString("${prepareKey}_${key}_icon"))
                    val bitmap = BitmapCodec.decodeFromString(ConfigStore.getString("${prepareKey}_${key}_bitmap"))
                    // If the stored detail JSON parses to null, return@forEach skips only this id,
                    // so it stays in the stored list but gets no AppletItem.
                    val detail =
                        Gson().fromJson(ConfigStore.getString("${prepareKey}_${key}_detailEntity"), ECAppletDetailEntity::class.java) ?: kotlin.run { return@forEach }
                    val pageUrl = "h5://$key"
                    applets[key] =
                        AppletItem(key, pageUrl, detail, icon, Bundle().apply { putCharSequence("pageUrl", pageUrl); putCharSequence("name", detail.name); putCharSequence("icon", detail.icon) }, bitmap)
                }
            }
        }

        iconList.postValue(arrayListOf(BitmapFactory.decodeResource(AppContext.application.resources, R.drawable.ec_ic_floating_round_bg)))
        // The panel shows only when at least one applet was rebuilt.
        panelVisible.postValue(applets.isNotEmpty())
    }

    /**
     * Rewrites the list without appId, so "a;b;" minus "a" becomes "b;". Panel visibility is not
     * re-posted here.
     */
    fun removeApplet(appId: String) {
        ConfigStore.putString("Floating_Datas", ConfigStore.getString("Floating_Datas").split(";").filter { it.isNotEmpty() && it != appId }.joinToString("") { "$it;" })
        val prepareKey = "${floatingProvider?.floatDataBindKey()}_Floating_Datas"
        ConfigStore.remove("${prepareKey}_${appId}_icon")
        ConfigStore.remove("${prepareKey}_${appId}_bitmap")
        ConfigStore.remove("${prepareKey}_${appId}_detailEntity")
        ConfigStore.remove("Floating_Datas_isInit")
        applets.remove(appId)
    }

    fun attachFloatingPanel(activity: AppCompatActivity) {
        try {
            // A missing provider counts as disabled, since null != true.
            if (floatingProvider?.enableFloatFeature() != true) return
            if (ConfigStore.getString("Floating_Datas").isEmpty()) return
            // Reuses a panel already in this activity's decor view, found by its fixed id, so
            // repeated calls attach only one.
            var floatingView = activity.window?.decorView?.findViewById<ECFloatingPanel>(R.id.ec_floating_view)
            if (floatingView == null) {
                floatingView = ECFloatingPanel(activity).apply { id = R.id.ec_floating_view }.also {
                    // The panel is added filling the decor view, since -1 is MATCH_PARENT for both
                    // width and height.
                    val rootViewGp = activity.window?.decorView as FrameLayout?
                    rootViewGp?.addView(it, FrameLayout.LayoutParams(-1, -1))
                }
                floatingView?.onFloatingClickListener = { FloatingDialog(activity, R.style.ec_ECFloatingDialog).show() }
                // Observers are bound only when the panel is first created, with the activity as
                // owner, so they follow that activity's lifecycle.
                panelVisible.observe(activity) { updatePanelVisibility(floatingView, it) }
                iconList.observe(activity) { updateIconList(floatingView, it) }
                // Clearing the flag makes the following loadApplets rebuild applets and re-post
                // icon and visibility for the new panel.
                ConfigStore.remove("Floating_Datas_isInit")
            }
            loadApplets()
        } catch (e: Exception) {
            // Any exception while attaching is printed and swallowed, leaving the activity without
            // a panel.
            e.printStackTrace()
        }
    }
}
