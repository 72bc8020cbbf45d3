package app.applet

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.alive.ProcessAliveManager
import app.base.ui.anim.AnimUtils
import app.common.AppContext
import app.common.ConfigStore
import app.ide.SocketManager
import app.service.ServiceLocator
import app.tab.home.ECHomeAppletBean
import app.ui.dialog2.MessageDialog
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.Gson
import log.core.LogFormatter
import log.core.Logger2
import java.io.Serializable

class AppletLauncher(@JvmField val owner: LifecycleOwner) {
    /**
     * DEFAULT sets both animation ids to -1 so no override happens, SLIDE_SLIP picks the slide
     * resources, and CUSTOM keeps whatever enterAnim and exitAnim hold.
     */
    enum class TransitionType {
        DEFAULT,
        SLIDE_SLIP,
        CUSTOM
    }

    @JvmField
    var appId: String? = null
    @JvmField
    var pageUrl: String? = null
    @JvmField
    var assetPath: String? = null
    @JvmField
    var extras: HashMap<String, Any>? = null
    /**
     * Receives the non-empty pageUrl when launch() does not handle the request itself; if this is
     * null, that case does nothing.
     */
    @JvmField
    var listener: ((pageUrl: String) -> Unit)? = null
    @JvmField
    var homeList: List<ECHomeAppletBean>? = null
    @JvmField
    var applicationGuid: String? = null
    /**
     * Stored in ECAppletStorageApi.templateFnMap under appId during an internal launch, and only
     * when appId is non-empty.
     */
    @JvmField
    var templateParamsFun: ((String) -> String)? = null
    /**
     * Looked up once when the launcher is built; only the alive web-page path reads its taskId.
     */
    @JvmField
    val infoProvider: IECInternalCommonInfoProvider? = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)

    /**
     * When false, only empty or H5 URLs (per WebAppManager.isH5Url) are still opened here, and
     * every other URL goes to listener.
     */
    @JvmField
    var handleInternally: Boolean = true
    /**
     * Lets a caller skip the alive-process path even when the ec_alive_enable resource is "1".
     */
    @JvmField
    var aliveEnabled:Boolean = true

    @JvmField
    var transition: TransitionType = TransitionType.DEFAULT
    /**
     * Takes effect only under CUSTOM, because DEFAULT and SLIDE_SLIP overwrite both ids before
     * use; a value of 0 or below suppresses the override.
     */
    @JvmField
    var enterAnim: Int = AnimUtils.defaultEnterAnim()
    @JvmField
    var exitAnim: Int = AnimUtils.defaultExitAnim()

    /**
     * Each setter stores its argument and returns this, so calls can be chained before launch().
     */
    fun setAppId(appId: String?): AppletLauncher {
        this.appId = appId
        return this
    }

    fun setHandleInternally(handleInternally: Boolean): AppletLauncher {
        this.handleInternally = handleInternally
        return this
    }

    fun setAssetPath(assetPath: String): AppletLauncher {
        this.assetPath = assetPath
        return this
    }

    /**
     * Recomputed from the current fields on each access, so launch() sees an appId it derives
     * partway through.
     */
    val isWebPage: Boolean
        get() {
            var isH5 = pageUrl.isNullOrEmpty() || Uri.parse(pageUrl!!).path.isNullOrEmpty() && Uri.parse(pageUrl!!).query.isNullOrEmpty()
            if (Regex("h5://(.*?)ecdebug:inner\\?(.*?)").containsMatchIn(pageUrl ?: "")) {
                isH5 = false
            }
            if (!assetPath.isNullOrEmpty() || appId?.contains(".local") == true) {
                isH5 = false
            }

            isH5 =
                if (pageUrl?.startsWith("h5://") == true && pageUrl?.contains("weex") == true) {
                    false
                } else if (pageUrl?.endsWith(".js") == true || pageUrl?.contains(".js?") == true ||
                    pageUrl?.contains("_wx_tpl") == true ||
                    appId?.contains("weex") == true
                ) {
                    false
                } else {
                    isH5
                }

            return isH5
        }

    fun setExtras(extras: HashMap<String, Any>?): AppletLauncher {
        this.extras = extras
        return this
    }

    fun setListener(listener: (url:String) -> Unit): AppletLauncher {
        this.listener = listener
        return this
    }

    fun setPageUrl(pageUrl: String?): AppletLauncher {
        this.pageUrl = pageUrl
        return this
    }

    fun setAliveEnabled(aliveEnabled: Boolean): AppletLauncher {
        this.aliveEnabled = aliveEnabled
        return this
    }

    fun launch() {
        // At least one identifier is required; without either, the request is only logged.
        if (pageUrl.isNullOrEmpty() && appId.isNullOrEmpty()) {
            Logger2.tag("EC_OpenApplet")
                .message(LogFormatter.format("缺少必要的小程序参数：pageUrl 或者 appId"))
            return
        }
        // The BOM is stripped only for this prefix test; the connect call reads the unstripped
        // pageUrl field when the button is pressed.
        if (pageUrl?.replace("\uFEFF", "")?.startsWith("ecli://") == true) {
            // If no context resolves, for example a Fragment that is not attached, no dialog
            // appears but the method still returns.
            val ctx = when (owner) {
                is Fragment -> owner.context
                is Activity -> owner
                is Service -> owner
                is View -> owner.context
                else -> null
            }
            val ideid = pageUrl?.substringAfter("?ideid=") ?: ""
            Logger2.tag("EC_Socket").message(LogFormatter.format("suffix: $ideid"))
            if (ctx != null && ideid.isNotEmpty()) {
                val msgDialog = MessageDialog(ctx).apply {
                    setHeader(ctx.getString(R.string.ec_debug_mode))
                    setMessage(ctx.getString(R.string.ec_debug_mode_desc_prefix) + ideid + ctx.getString(R.string.ec_debug_mode_desc_suffix))
                    setPositiveButton(ctx.getString(R.string.ec_confirm),) {
                        SocketManager.connectFromUrl(this@AppletLauncher.pageUrl)
                    }
                    setNegativeButton(ctx.getString(R.string.ec_cancel),) {
                        it.dismiss()
                    }
                }
                msgDialog.show()
            }
            return
        }
        // pageUrl is non-empty whenever this test fails, which is what makes the !! in the
        // listener branch hold.
        if (handleInternally || pageUrl.isNullOrEmpty() || WebAppManager.isH5Url(pageUrl)) {
            if (templateParamsFun != null) {
                if (!appId.isNullOrEmpty()) {
                    // The map is shared static state keyed by appId, so a later registration for
                    // the same appId replaces this one.
                    ECAppletStorageApi.templateFnMap[appId!!] = templateParamsFun!!
                }
            }
            // Only an Activity, a Fragment's host activity, or a Weex card view whose context is
            // an Activity count here; anything else falls back to the application context.
            val activity: Activity? = when (owner) {
                is Activity -> owner
                is Fragment -> owner.activity
                is ECWeexCardView -> owner.context as? Activity
                else -> null
            }
            val ctx = activity ?: AppContext.application
            val intent = Intent(ctx, ECWebActivity::class.java)
            if (pageUrl.isNullOrEmpty().not()) {
                intent.putExtra("pageUrl", pageUrl)
            }
            if (appId.isNullOrEmpty().not()) {
                intent.putExtra("appId", appId)
            }
            if (applicationGuid.isNullOrEmpty().not()) {
                intent.putExtra("applicationguid", applicationGuid)
            }
            // Only Number, String and Boolean values are copied, and any other value is dropped
            // without notice; Number is cast to Serializable to pick that putExtra overload.
            extras?.let {
                if (it.isNotEmpty()) {
                    it.keys.forEach { key ->
                        when (val v = it[key]) {
                            is Number -> intent.putExtra(key, v as Serializable)
                            is String -> intent.putExtra(key, v)
                            is Boolean -> intent.putExtra(key, v)
                        }
                    }
                }
            }

            if (!assetPath.isNullOrEmpty()) {
                intent.putExtra("assetPath", assetPath)
            }

            // A non-empty list is sent as a JSON string together with the isECHome flag "1".
            homeList?.let {
                if (it.isNotEmpty()) {
                    intent.putExtra("isECHome", "1")
                    intent.putExtra("homeList", Gson().toJson(homeList))
                }
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application.
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // From an Activity, the start is for result, so ECWebActivity's result comes back to
            // it under request code 5431; any other context uses a plain start.
            fun startActivity(target: Intent = intent) {
                if (ctx is Activity) {
                    ctx.startActivityForResult(target, 5431)
                } else {
                    ctx.startActivity(target)
                }
            }

            // The alive path needs both the ec_alive_enable resource set to "1" and aliveEnabled;
            // otherwise ECWebActivity starts directly.
            if (AppContext.application.getString(R.string.ec_alive_enable) == "1" && aliveEnabled) {
                if (!appId.isNullOrEmpty() || WebAppManager.isH5Url(pageUrl)) {
                    if (appId.isNullOrEmpty()) {
                        val uri = Uri.parse(pageUrl!!)
                        if (uri.scheme == "h5" && uri.host.isNullOrEmpty().not()) {
                            appId = uri.host!!.substringBefore(".")
                            // a Weex or local page keeps its own id ("x.weex"), which its page derives itself
                            if (appId!!.isEmpty().not() && isWebPage) {
                                intent.putExtra("appId", appId)
                            }
                        }
                    }
                    if (isWebPage) {
                        // The second element of the Triple is used as an activity class, and the
                        // third tells whether that process is already running.
                        val processAlive = ProcessAliveManager.findAliveProcess(appId!!)
                        if (infoProvider != null) {
                            // The task id is stored only when it is positive.
                            if (infoProvider.taskId > 0) {
                                ConfigStore.putString(
                                    "ec_main_taskId",
                                    infoProvider.taskId.toString()
                                )
                            }
                        }
                        // For a running process, the recents task whose base intent targets that
                        // class is brought forward and launch() returns, skipping the animation
                        // step; if no task matches, nothing is started.
                        if (processAlive.third) {
                            val manager =
                                AppContext.application.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
                            val tasks = manager.appTasks
                            if (tasks != null) {
                                for (task in tasks) {
                                    if (task?.taskInfo?.baseIntent?.component?.className == processAlive.second?.name) {
                                        task?.moveToFront()
                                        return
                                    }
                                }
                            }
                        } else {
                            // Repeats the extras for the process activity; NEW_DOCUMENT with
                            // MULTIPLE_TASK opens it as its own task, and createTime stamps the
                            // launch.
                            val aliveIntent = processAlive.second?.let {
                                val intent = Intent(ctx, it)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                                intent.putExtra("createTime", System.currentTimeMillis())
                                if (pageUrl.isNullOrEmpty().not()) {
                                    intent.putExtra("pageUrl", pageUrl)
                                }
                                if (appId.isNullOrEmpty().not()) {
                                    intent.putExtra("appId", appId)
                                }
                                if (assetPath.isNullOrEmpty().not()) {
                                    intent.putExtra("assetPath", assetPath)
                                }
                                homeList?.let {list ->
                                    if (list.isNotEmpty()) {
                                        intent.putExtra("isECHome", "1")
                                        intent.putExtra("homeList", Gson().toJson(homeList))
                                    }
                                }
                                extras?.let { map ->
                                    if (map.isNotEmpty()) {
                                        map.keys.forEach { key ->
                                            when (val v = map[key]) {
                                                is Number -> intent.putExtra(key, v as Serializable)
                                                is String -> intent.putExtra(key, v)
                                                is Boolean -> intent.putExtra(key, v)
                                            }
                                        }
                                    }
                                }

                                if (activity == null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                intent
                            }
                            // Without a process class, the ECWebActivity intent is started
                            // instead.
                            startActivity(aliveIntent ?: intent)
                        }
                    } else {
                        // Non-web pages (Weex, local or asset) skip the alive lookup and open in
                        // ECWebActivity.
                        startActivity()
                    }

                } else {
                    startActivity()
                }
            } else {
                startActivity()
            }

            // 设置动画
            when (transition) {
                // Writing -1 makes the check below fail, so the system's default transition is
                // kept, and the fields stay -1 afterwards.
                TransitionType.DEFAULT -> {
                    enterAnim = -1
                    exitAnim = -1
                }

                TransitionType.SLIDE_SLIP -> {
                    enterAnim = R.anim.base_slide_in_from_right
                    exitAnim = R.anim.base_slide_out_to_left
                }

                TransitionType.CUSTOM -> {
                }

            }

            // overridePendingTransition applies to the start that precedes it, so it runs only
            // after starting; both ids must be positive and the context must be an Activity.
            if (enterAnim > 0 && exitAnim > 0 && ctx is Activity) {
                ctx.overridePendingTransition(enterAnim, exitAnim)
            }

        } else {
            // Reached only when handleInternally is false and pageUrl is a non-empty URL that is
            // not H5.
            listener?.invoke(pageUrl!!)
        }

    }
}
