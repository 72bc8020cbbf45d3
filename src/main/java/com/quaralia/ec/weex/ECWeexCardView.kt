/*
 * Hosts a Weex card inside a FrameLayout. loadCard resolves an app id and lets WeexCardLauncher
 * load the card, reporting progress, detail, config and errors through the SingleLiveData fields.
 * It then calls renderByUrl, which attaches a skeleton, recreates the WXSDKInstance with its
 * render listener and per-instance ejs module, and starts rendering. bindLifecycle must run before
 * anything that uses lifecycle or lifecycleScope, and it forwards the outer owner's events to the
 * SDK instance. JS errors set hasJsException and, in debuggable builds, draw an HTML overlay that
 * a later successful render removes.
 */
package com.quaralia.ec.weex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletCardDetailEntity
import com.quaralia.ec.ui.skeleton.ECSkeletonLayout
import com.google.gson.JsonObject
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.WXSDKManager
import com.taobao.weex.common.CustomTypeModuleFactory
import com.taobao.weex.common.WXRenderStrategy
import com.taobao.weex.dom.binding.JSONUtils
import com.taobao.weex.utils.WXLogUtils

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.applet.AppletHost
import app.applet.AppletLauncher
import app.applet.WebAppManager
import app.applet.TemplateParamsRegistrar
import app.api.registry.ApiRegistry
import app.card.launcher.WeexCardLauncher
import lib.core.applet.ui.widget.toast.MessageToast
import app.hotreload.WeexEngineHelper
import app.common.AppContext
import app.common.device.DensityUtil
import log.core.LogFormatter

import timber.log.Timber

/**
 *
 * @Description : 卡片加载视图
 */
open class ECWeexCardView : FrameLayout, LifecycleOwner, AppletHost, TemplateParamsRegistrar {

    /**
     * Runs before the property initializers below, so the bouncing-letter loading container is the
     * first child, present before any instance renders.
     */
    init {
        initLoadingView()
    }

    /**
     * Created for every view; createSdkInstance destroys and replaces it and destroySdkInstance
     * leaves it null, so every use goes through a safe call.
     */
    internal var sdkInstance: WXSDKInstance? = WXSDKInstance(context) //实例
    /**
     * Stays null until bindLifecycle runs; getLifecycle, and so lifecycleScope, fail on the
     * non-null assertion before that.
     */
    private var lifecycleRegistry: LifecycleRegistry? = null //生命周期监听
    /**
     * Stamped just before each render so onRenderSuccess can show elapsed milliseconds in debug
     * mode; -1 means no render has started.
     */
    private var renderStartTime = -1L //开始加载时间
    /**
     * Assigned when the engine builds the ejs module through instanceFactory, and destroyed
     * together with the SDK instance.
     */
    var messageCenter: ECWeexMessageModule? = null
    var instanceFactory: CustomTypeModuleFactory<ECWeexMessageModule>? = null
    private var renderListener: IWXRenderListener? = null //渲染事件监听
    /**
     * Set by the JS log watcher and cleared only in destroySdkInstance; while true, removeAllViews
     * keeps the error overlay and successful renders remove it.
     */
    var hasJsException = false
    private var skeletonLayout: ECSkeletonLayout? = null
    private var lifecycleAttached = false
    /**
     * Held weakly so this view does not keep the outer owner alive.
     */
    private var outerLifecycleRef: WeakReference<LifecycleOwner>? = null

    val outerLifecycleOwner: LifecycleOwner?
        get() = outerLifecycleRef?.get()

    //进度Live
    val progressPercentLiveData: SingleLiveData<Float> =
        SingleLiveData<Float>()
    /**
     * Filled by the detail and config callbacks of the launcher created in loadCard.
     */
    val appletCardDetailLiveData: SingleLiveData<ECAppletCardDetailEntity> =
        SingleLiveData<ECAppletCardDetailEntity>()
    val appletConfigLiveData: SingleLiveData<ECConfigBean> =
        SingleLiveData<ECConfigBean>()

    //错误Live
    val errorLiveData: SingleLiveData<Exception> =
        SingleLiveData<Exception>()

    //消息中心初始化
    val initMessageCenterLiveData: SingleLiveData<Boolean> =
        SingleLiveData<Boolean>()

    /**
     * Filled from the query string of a .js URL in renderByUrl and handed over by reference as the
     * extra_params option; it is cleared at the start of each such render.
     */
    val extraParams: LinkedHashMap<String, String> = LinkedHashMap()

    val jsWatcher: WXLogUtils.JsLogWatcher = object : WXLogUtils.JsLogWatcher {
        // Synchronized because log callbacks may come from engine threads; the report is posted to
        // the UI thread since it can add or change views.
        @Synchronized
        override fun onJsLog(level: Int, log: String?) {
            if (level == 6) { //报错
                hasJsException = true
                WXSDKManager.getInstance().postOnUiThread({ reportJsError(log) }, 0)
            }
        }
    }

    /**
     * Tag that marks the error overlay TextView, so showErrorHtml reuses it and the render
     * callbacks and removeAllViews can find it.
     */
    val errControlTag = 1000080000

    // 匹配 rgb 颜色的正则表达式
    private val rgbColorRegex = Regex("rgb\\((\\d+, \\d+, \\d+)\\);")

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Binds at once; the other constructors need a later bindLifecycle call before loadCard or
     * createSdkInstance, which use lifecycleScope.
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context) {
        bindLifecycle(lifecycleOwner)
    }

    fun bindLifecycle(outerLifecycleOwner: LifecycleOwner) {
        // The flag turns repeated calls into no-ops, so each observer is added only once.
        if (lifecycleAttached) return
        lifecycleAttached = true
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(outerLifecycleOwner)
            outerLifecycleRef = WeakReference(outerLifecycleOwner)
        }
        // Each outer event is replayed into this view's registry first, so lifecycleScope follows
        // the outer owner, then forwarded to the SDK instance; ON_DESTROY also tears the instance
        // down and unregisters its module.
        outerLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            lifecycleRegistry?.handleLifecycleEvent(event)
            // 常见生命周期处理
            when (event) {
                Lifecycle.Event.ON_START -> {
                    sdkInstance?.onActivityStart()
                }
                Lifecycle.Event.ON_CREATE -> {
                    sdkInstance?.onActivityCreate()
                }
                Lifecycle.Event.ON_RESUME -> {
                    sdkInstance?.onActivityResume()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    sdkInstance?.onActivityPause()
                }
                Lifecycle.Event.ON_STOP -> {
                    sdkInstance?.onActivityStop()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    sdkInstance?.onActivityDestroy()
                    destroySdkInstance()
                }
                else -> {
                }
            }
        })

        //Lifecycle监听
        lifecycle.addObserver(object : LifecycleEventObserver {
            // Observes this view's own registry only to log each event under a tag that carries
            // the app id.
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                Timber.tag("EC_Lifecycle_weex_${appId ?: ""}")
                    .w(LogFormatter.format(event.name))
            }
        })
    }

    /**
     * Hands the message to the hot-reload load callback when one is set and the message is
     * non-null; in debuggable builds it also draws the error overlay, so it must run on the UI
     * thread.
     */
    fun reportJsError(errMsg: String?) {
        WeexEngineHelper.loadCallback?.let {
            if (errMsg != null) {
                it.invoke(errMsg)
            }
        }
        if (WXEnvironment.isApkDebugable()) {
            showErrorHtml(errMsg)
        }
    }

    /**
     * Throws if bindLifecycle has not run, because the registry is created there.
     */
    override fun getLifecycle(): LifecycleRegistry = lifecycleRegistry!!

    /**
     * Sent through callEvent, so nothing reaches the page if the message module was never built.
     */
    override fun onActivityFinish() {
        //向js发送Destroy事件
        callEvent("OnPageDestroy")
    }

    private var appId: String? = null
    override var pageUrl: String? = null
    override var assetPath: String? = null
    override var registerTemplateParamsFun: ((String) -> String)? = null

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    override fun provideAppId(): String? {
        return appId
    }

    //通知页面网络发生变化
    open fun notifyNetChanged(networkStatus: HashMap<String, Int>) {
        // Copies each entry into a JSON object, e.g. a map with wifi to 1 becomes {"wifi":1}, and
        // sends it as the OnNetChanged event.
        val obj = JsonObject()
        networkStatus.forEach {
            obj.addProperty(it.key, it.value)
        }
        callEvent("OnNetChanged", obj)
    }

    fun attachRenderListener() {
        // A no-op while a listener exists; clearRenderListener resets it, so createSdkInstance
        // gets a fresh listener for each new instance.
        if (renderListener == null) {
            renderListener = object : IWXRenderListener {
                val renderDurationTag: Int = 1000080001

                override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
                    // Uses the overridden removeAllViews, so the skeleton, loading container and
                    // any live error overlay survive; the new view goes to index 0 so those stay
                    // drawn above it.
                    removeAllViews()
                    if (view != null) {
                        addView(view, 0)
                    }
                    removeLoadingLayout()
                }

                @SuppressLint("SetTextI18n")
                override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                    if (AppContext.debugMode) {
                        val duration = System.currentTimeMillis() - renderStartTime
                        // Reuses the duration label found by its tag, so repeated renders update
                        // one TextView instead of stacking new ones.
                        val tv = findViewWithTag<TextView>(renderDurationTag) ?: TextView(context).apply {
                            textSize = 10f
                            setTextColor(Color.RED)
                            gravity = Gravity.END
                            tag = renderDurationTag
                            this@ECWeexCardView.addView(this)
                        }
                        tv.text =
                            AppContext.application.getString(
                                R.string.ec_render_duration,
                                duration
                            )
                    }
                    // Handler() posts to the calling thread's looper; the skeleton is hidden 200
                    // ms after success rather than at once.
                    Handler().postDelayed({
                        skeletonLayout?.hide()
                    }, 200)
                    //当有JS报错时,需要手动移除错误view
                    if (hasJsException) {
                        // An overlay left by an earlier JS error is removed once a render
                        // succeeds.
                        findViewWithTag<TextView>(errControlTag)?.apply {
                            this@ECWeexCardView.removeView(this)
                        }
                    }
                }

                override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                    if (hasJsException) {
                        findViewWithTag<TextView>(errControlTag)?.apply {
                            this@ECWeexCardView.removeView(this)
                        }
                    }
                }

                // Publishes the failure through errorLiveData, hides the skeleton after the same
                // 200 ms delay, drops the loading animation and routes the message through
                // reportJsError.
                override fun onException(
                    instance: WXSDKInstance?,
                    errCode: String?,
                    msg: String?
                ) {
                    errorLiveData.value = Exception(msg)
                    Handler().postDelayed({
                        skeletonLayout?.hide()
                    }, 200)
                    removeLoadingLayout()
                    reportJsError(msg)
                }

            }
            // The JS log watcher is installed together with the listener; destroySdkInstance
            // removes it again.
            sdkInstance?.registerRenderListener(renderListener)
            //添加js日志监听
            WXLogUtils.setJsLogWatcher(jsWatcher)
        }
    }

    fun clearRenderListener() {
        renderListener = null
        // Passing null detaches the listener so the old instance stops calling back into this
        // view.
        sdkInstance?.registerRenderListener(null)
    }

    /**
     * Order matters: the module is unregistered by the instance id before the instance is
     * destroyed and nulled, since the id is read from it; then the error flag resets and the
     * watcher is removed.
     */
    fun destroySdkInstance() {
        messageCenter?.destroy()
        clearRenderListener()
        WXSDKEngine.unregisterModule("ejs", sdkInstance?.instanceId, false)
        sdkInstance?.destroy()
        sdkInstance = null
        hasJsException = false
        WXLogUtils.removeJsLogWatcher(jsWatcher)
    }

    fun createSdkInstance() {
        // Releases the previous instance, its module registration and listener before replacements
        // are created.
        destroySdkInstance()
        sdkInstance = WXSDKInstance(context)
        attachRenderListener()
        val instanceId = sdkInstance?.mInstanceId
        // The factory is bound to the new instance id, so the ejs module is registered for this
        // instance.
        instanceFactory =
            object : CustomTypeModuleFactory<ECWeexMessageModule>(
                ECWeexMessageModule::class.java,
                instanceId
            ) {
                override fun buildInstance(): ECWeexMessageModule {
                    // Captures the built module as messageCenter and signals readiness on the main
                    // thread; callEvent does nothing until this has happened.
                    messageCenter = super.buildInstance()
                    lifecycleScope.launch(Dispatchers.Main) {
                        initMessageCenterLiveData.value = true
                    }
                    return messageCenter!!
                }
            }
        WXSDKEngine.registerModule("ejs", instanceFactory, false)
    }

    fun loadCard(id: String?) {
        val start = System.currentTimeMillis()
        // Null or empty ids return before any launcher is created.
        if (id.isNullOrEmpty()) return
        val uri = Uri.parse(id)
        // The URI host is used when present, e.g. a scheme URL with host card1 gives card1; a bare
        // id without a scheme has no host and is used as is.
        appId = uri.host ?: id
        // An explicitly set template function wins; otherwise the one stored for this app id is
        // used, which may be null.
        if (registerTemplateParamsFun == null) {
            registerTemplateParamsFun =
                ECAppletStorageApi.templateFnMap[appId]
        }
        val launcher =
            WeexCardLauncher(
                lifecycleScope,
                appId!!,
                pathTransform = registerTemplateParamsFun
            )
        launcher.setOnCardLoaded {
            progressPercentLiveData.postValue(it.progress / 100 * 99)
        }
        launcher.setOnCardUpdated {
            progressPercentLiveData.postValue(it.progress / 100 + 99)
        }
        launcher.setOnError {
            errorLiveData.value = Exception(it.message)
        }
        launcher.setOnDetailLoaded {
            appletCardDetailLiveData.postValue(it)
        }
        launcher.setOnConfigLoaded {
            appletConfigLiveData.postValue(it)
        }
        // The final callback supplies the URL to render; renderByUrl's defaults create a new SDK
        // instance with append-async rendering.
        launcher.launch {
            Timber.tag("EC_WeexLauncher").e(LogFormatter.format(it))
            renderByUrl(url = it)
        }
    }

    fun renderByUrl(
        pageName: String? = null,
        url: String,
        options: MutableMap<String, Any>? = null,
        jsonInitData: String? = null,
        flag: WXRenderStrategy = WXRenderStrategy.APPEND_ASYNC,
        createInstance: Boolean = true) {
        // The skeleton is attached before the instance is created so it covers the view during
        // rendering.
        loadSkeleton(url)
        renderStartTime = System.currentTimeMillis()
        if (createInstance) {
            createSdkInstance()
        }
        // A .js URL with a query is split: parameters go into extraParams and the bare URL is
        // rendered, e.g. a/index.js?x=1&y=2 renders a/index.js with extra_params {x=1, y=2}.
        if (url.contains(".js?")) { //需拆分出js链接与参数传递
            kotlin.runCatching {
                val uri = Uri.parse(url)
                extraParams.clear()
                uri.queryParameterNames.forEach {
                    uri.getQueryParameter(it)?.let { value->
                        extraParams[it] = value
                    }
                }
                val nUrl = url.substringBefore("?")
                // When options is given, the caller's own map gains the extra_params entry.
                val newOptions: MutableMap<String, Any> = options ?: mutableMapOf()
                newOptions["extra_params"] = extraParams
                Timber.tag(withWeexSuffix("EC_LoadingUrl")).w(LogFormatter.format(nUrl))
                Timber.tag(withWeexSuffix("EC_LoadingUrl_Extra")).w(LogFormatter.format(newOptions))
                sdkInstance?.renderByUrl(pageName, nUrl, newOptions, jsonInitData, flag)
            }.onFailure {
                it.printStackTrace()
                sdkInstance?.renderByUrl(pageName, url, options, jsonInitData, flag)
            }
        } else {
            Timber.tag(withWeexSuffix("EC_LoadingUrl")).w(LogFormatter.format(url))
            Timber.tag(withWeexSuffix("EC_LoadingUrl_Extra")).w(LogFormatter.format(options))
            sdkInstance?.renderByUrl(pageName, url, options, jsonInitData, flag)
        }


    }


    override fun forceLaunch(appid: String, pageUrl: String) {

        // Acts only when the view's context is an AppCompatActivity; otherwise the call is
        // ignored.
        if (context !is AppCompatActivity) return

        // With no page URL recorded, the activity finishes and a launcher opens the given page
        // URL, handled internally.
        if ((this.pageUrl == null) || (this.pageUrl!!.isEmpty())) {
            (context as AppCompatActivity).finish()
            AppletLauncher((context as AppCompatActivity)).apply {
                setPageUrl(pageUrl)
                setHandleInternally(true)
                launch()
            }
        } else {
            // A recorded page URL containing istab blocks the restart and only shows a toast; any
            // other page URL restarts as above.
            if (this.pageUrl!!.contains("istab")) {
                //如果是首页,禁止刷新页面
                MessageToast.show("首页模式下的应用无法重启，请手动杀掉app重启应用", 5000)
            } else {
                (context as AppCompatActivity).finish()
                AppletLauncher((context as AppCompatActivity)).apply {
                    setPageUrl(pageUrl)
                    setHandleInternally(true)
                    launch()
                }

            }
        }
    }

    /**
     * Looks up the event API in the message module's registry; if the module is not built yet or
     * the API is absent, the event is dropped.
     */
    fun callEvent(eventKey: String, params: JsonObject? = null) {
        (messageCenter?.apiWrapperPackage?.getApi<Any>("event") as ECAppletEventApi?)?.callEvent(
            eventKey,
            params
        )
    }

    fun getECApiWrapperPackage(): ApiRegistry? = messageCenter?.apiWrapperPackage

    fun showErrorHtml(errMsg: String?) {
        // The placeholder is replaced with the rendered lines; a null or empty message shows a
        // fixed fallback text instead.
        val temp = "<div style=\"\">\${template}</div>"
        val template = if (errMsg.isNullOrEmpty()) "未知报错" else {
            // Each newline-separated line becomes HTML: the first as an orange italic heading,
            // later lines as white paragraphs.
            val arr = errMsg.split("\n")
            var content = ""
            arr.forEach { s ->
                content += if (arr.indexOf(s) == 0) {
                    "<h1 style=\"margin: 0px; padding: 0px; font-size: 14px; caret-color: rgb(61, 75, 100); color: rgb(61, 75, 100);\"><font color=\"#FF9900\" style=\"font-family: Verdana; font-style: italic; text-decoration: underline;\">$s</font></h1></br>"
                } else {
                    "<p style=\"margin: 0px; padding: 0px; caret-color: rgb(61, 75, 100); color: rgb(61, 75, 100); font-family: &quot;Microsoft YaHei&quot;, Tahoma, Verdana; text-align: left;\"><h4><font color=\"#FFFFFF\" size=\"20pt\" >$s</font><h4></p>"
                }
            }
            content
        }

        val content = temp.replace("\${template}", template)

        // From API 24 the compact mode is used; older versions get rgb colors rewritten to hex
        // first.
        var styledText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                content,
                Html.FROM_HTML_MODE_COMPACT,
                null,
                null
            )

        } else {
            // 低版本不支持 rgb 颜色,先替换为十六进制
            Html.fromHtml(replaceRgbColors(content), null, null)
        }
        // The overlay TextView is created once, tagged, given a translucent background and placed
        // below a 250 dp top margin; later errors only replace its text.
        var tv = findViewWithTag<TextView>(errControlTag)
        if (tv == null) {
            tv = TextView(context)
            tv.tag = errControlTag
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(6f).toFloat())
            tv.setPadding(20, 100, 20, 0)
            tv.height = DensityUtil.dpToPx(100f)
            tv.setBackgroundColor(Color.parseColor("#99333333"))
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            lp.topMargin = DensityUtil.dpToPx(250f)
            this.addView(tv, lp)
        }
        tv.setText(styledText)
    }

    /**
     * Every match of the rgb pattern, including its trailing semicolon, is replaced by the hex
     * from rgbToHex, e.g. rgb(61, 75, 100); becomes #3D4B64; spacing other than comma-space does
     * not match and stays unchanged.
     */
    fun replaceRgbColors(input: String): String {
        var result = input
        // 逐个将匹配到的 rgb 颜色替换为十六进制颜色
        rgbColorRegex.findAll(input).forEach { matchResult ->
            if (matchResult.groupValues.size == 2) {
                result = result.replace(
                    matchResult.groupValues[0],
                    rgbToHex(
                        matchResult.groupValues[1],
                        matchResult.groupValues[0]
                    )
                )
            }
        }
        return result
    }

    /**
     * Each comma-separated part is trimmed, parsed as decimal and written as two uppercase hex
     * digits, e.g. 61, 75, 100 gives #3D4B64 and 5 gives 05; a wrong count or a non-numeric part
     * returns default.
     */
    fun rgbToHex(rgb: String, default: String): String = try {
        val rgbList = rgb.split(",").map { it.trim() }
        if (rgbList.size == 3) {
            val hexBuilder = StringBuilder("#")
            rgbList.forEach { component ->
                val decimal = component.toInt()
                val hex = Integer.toHexString(decimal)
                hexBuilder.append(if (hex.length == 1) "0$hex" else hex)
            }
            hexBuilder.toString().uppercase()
        } else
            default
    } catch (e: Throwable) {
        default
    }


    /**
     * Adds _weex and, for a non-empty app id, _ plus the id, e.g. EC_LoadingUrl with app id demo
     * gives EC_LoadingUrl_weex_demo, and with no id EC_LoadingUrl_weex.
     */
    fun withWeexSuffix(baseTag: String): String = "${baseTag}_weex${
        appId.takeIf {
            !it.isNullOrEmpty()
        }?.let {
            "_$it"
        } ?: ""
    }"

    fun initLoadingView() {
        // Splitting on the empty string yields empty ends, which the filter drops, leaving one
        // entry per letter.
        val letters = "Epoint".splitToSequence("").filter { it.isNotEmpty() }.toList()
        val lp = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = lp
            // Tag 9999 lets removeLoadingLayout and removeAllViews find the container; letters use
            // 1000 plus their index for the animation lookup below.
            tag = 9999
        }
        letters.forEachIndexed { index, s ->
            TextView(context).apply {
                setPadding(10, 5, 10, 5)
                text = s
                textSize = 15f
                this.paint.isFakeBoldText = true
                setTextColor(Color.parseColor("#999999"))
                tag = 1000 + index
                container.addView(this)
            }
        }
        addView(container)

        letters.forEachIndexed { index, _ ->
            val ani = TranslateAnimation(0f, 0f, 0f, -10f).apply {
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
                fillAfter = true
                interpolator = AccelerateDecelerateInterpolator()
            }
            val tv: TextView = findViewWithTag(1000 + index)
            // Each letter moves up 10 px and back forever; durations shrink by 12 ms per index,
            // e.g. 800, 788, 776 ms, so the letters drift out of phase.
            ani.duration = 800 - (index * 12L)
            tv.startAnimation(ani)
        }
    }


    private fun removeLoadingLayout() {
        val container = findViewWithTag<LinearLayout>(9999)
        if (container != null) {
            // Each letter's animation is cancelled before the container is removed.
            repeat(container.childCount) {
                container.getChildAt(it).apply {
                    animation.cancel()
                }
            }
            removeView(container)
        }
    }

    //移除子布局,保留错误提示、骨架屏与加载动画
    override fun removeAllViews() {
        // Walks backward so removals do not shift indices still to be visited; the error overlay
        // is kept only while hasJsException is true, and the skeleton and loading container are
        // always kept.
        for (index in childCount - 1 downTo 0) {
            getChildAt(index).apply {
                if (!(hasJsException && tag == errControlTag) && this != skeletonLayout && tag != 9999) {
                    this@ECWeexCardView.removeView(this)
                }
            }
        }
    }

    fun setCornerRadius(radius: Float) {
        //使用圆角矩形
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's size each time the outline is queried, so the corners follow
                // resizes.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        //设置剪切边界为true
        clipToOutline = true
    }


    fun loadSkeleton(pathName: String) {
        // Skeleton configs are read only when the web app cache is enabled.
        if (!WebAppManager.isCacheEnabled()) return

        //文件路径
        val filePath = pathName.split("/").drop(1).dropLast(1).dropLast(1).joinToString("/")
        val src = "$filePath/weex_skeleton_config.json"
        val file = File(src)
        // A missing file or a directory yields empty content, and then no skeleton is attached.
        val strContent = if (!file.exists() || !file.isFile) "" else file.readText()
        if (strContent.isNotEmpty()) {
            //是否支持动画
            val obj = JSONUtils.toJSON(strContent)
            // A non-string "animated" value fails this cast. Once a value is given, only "1" keeps
            // animation on; a missing or empty value leaves the default of true.
            val animateValue = obj.get("animated") as String?
            val modulesObj = obj.get("skeletonModules") as JSONArray?
            var animated = true
            val modList = mutableListOf<HashMap<String, Any>>()
            if (!animateValue.isNullOrEmpty()) {
                animated = animateValue.equals("1", true)
            }

            if (modulesObj != null) {
                //向骨架屏赋值
                for (i in 0 until modulesObj.size) {
                    (modulesObj[i] as JSONObject).apply {
                        // Each module object is copied key by key into a plain map for
                        // ECSkeletonLayout.attach.
                        val kv = hashMapOf<String, Any>()
                        //keys
                        this.keys.forEach {
                            kv[it] = this[it]!!
                        }
                        modList.add(kv)
                    }
                }
            } else {
                Timber.tag("EC_Skeleton").w(LogFormatter.format("当前没有骨架屏配置参数"))
            }
            // Attached whenever the file has content, even with an empty module list; the result
            // replaces any earlier skeletonLayout reference.
            skeletonLayout = ECSkeletonLayout.attach(context, this, animated, modList)
        }
    }
}
