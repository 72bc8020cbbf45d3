/*
 * Hosts a stack of page fragments inside fl_container, picking a web, Weex, debug or native page
 * from the pageUrl and appId extras. Fragments are tagged "1", "2", ... from currentFragmentNum,
 * so the top page is the one whose tag equals that counter. push adds a page above and hides the
 * old top, while pop removes pages down to a lower tag and shows it. Back presses, activity
 * results, finish and configuration changes are routed to a page found by tag or to the last
 * fragment. initView, push and pop each reset the slide-back controller's floating and horizontal
 * modes, and the orientation parsed in beforeInit feeds providePageSettings.
 */
package com.quaralia.ec.view

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import app.ui.base.BaseToolbarFragment
import com.quaralia.core.ui.page.PageAnimations
import lib.shared.ui.page.settings.PageSettingsBean
import app.applet.AppletHost
import com.quaralia.ec.R
import app.applet.WebAppManager
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.databinding.EcActivityWebBinding
import app.remind.WebViewFragment
import app.ui.log.NativeWebFragment
import app.tab.home.TabHomeFragment
import app.ec.web.registry.WebActivityRegistry
import app.slide.swipe.SlideBackController
import ec.weex.viewmodel.WeexFragment
import com.quaralia.ec.weex.ECWeexDebugFragment
import log.core.LogFormatter
import com.google.gson.Gson
import com.google.gson.JsonObject
import log.tree.Logger

open class ECWebActivity : BaseMvvmActivity() {

    /**
     * Pre-incremented before each add, so the first page gets tag "1" and 0 means no page has been
     * added yet.
     */
    var currentFragmentNum = 0

    /**
     * Built with ActivityBindingInflater, so the layout is attached under the base activity's
     * content container rather than set as the whole content view.
     */
    val binding: EcActivityWebBinding by ActivityViewBindingProperty(ActivityBindingInflater(this))

    var drawerRatio = 5.0f / 7
    val debugRegex = Regex("h5://(.*?)ecdebug:inner\\?(.*?)")

    /**
     * Created on first use, which is either the first touch in dispatchTouchEvent or the mode
     * setup in initView, push or pop.
     */
    val slideHelper by lazy {
        SlideBackController(this)
    }

    // 横竖屏模式
    var orientation = Configuration.ORIENTATION_PORTRAIT


    override fun beforeInit(): Boolean {
        val uri = intent.getStringExtra("pageUrl")



        if (!uri.isNullOrEmpty()) {
            val parseUri = uri.replace("/#/", "/").replace("#", "").toUri()
            parseUri.let {
                if (it.isHierarchical && !it.queryParameterNames.isNullOrEmpty()) {
                    // The parameter is read as a Configuration orientation value, so 2 requests
                    // landscape; when it is absent, portrait is set again.
                    orientation =
                        it.getQueryParameter("ejs_orientation")?.toInt()
                            ?: Configuration.ORIENTATION_PORTRAIT
                }
            }
        }

        return super.beforeInit()

    }



    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 先让侧滑返回拦截器处理
        if (slideHelper.handleTouchEvent(ev)) {
            // A gesture consumed by the controller is not passed on to the fragments.
            return true
        }
        return super.dispatchTouchEvent(ev)

    }


    override fun finish() {

        // Only when exactly one page is left are its Weex card view or AppletHost told that the
        // activity is finishing; deeper stacks skip this step.
        if (currentFragmentNum == 1) {
            supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())?.let {
                if (it is WeexFragment || it is ECWeexDebugFragment) {
                    (it as WeexFragment).binding.wxCardView.onActivityFinish()
                }
                if (it is AppletHost) {
                    it.onActivityFinish()
                }
            }
        }
        super.finish()
    }


    override fun initView() {
        // First access inflates ec_activity_web into the content container, giving fl_container.
        binding.root

        val uri = intent.getStringExtra("pageUrl")
        val appId = intent.getStringExtra("appId")

        if (!uri.isNullOrEmpty()) {
            // For a Weex debug template link with a non-empty _wx_tpl, the debug fragment is the
            // only page added and initView returns; an empty value falls through to the checks
            // below.
            if (uri.contains("_wx_tpl")) {
                val parseUri = uri.toUri()
                parseUri.let {
                    val weexTpl = parseUri.getQueryParameter("_wx_tpl")
                    val socketPort = parseUri.getQueryParameter("wsport")

                    if (!weexTpl.isNullOrEmpty()) {
                        Logger.tag("EC_Weex").debug(LogFormatter.format("开始加载weex >> $uri"))
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.add(
                            R.id.fl_container,
                            ECWeexDebugFragment.FACTORY.newInstance(intent.extras?.apply {
                                // The extras keep the full link as originPageUrl, while pageUrl
                                // becomes the template address and socketPort comes from the
                                // wsport parameter.
                                putString("originPageUrl", uri)
                                putString("pageUrl", weexTpl)
                                putString("socketPort", socketPort)
                            }),
                            (++currentFragmentNum).toString()
                        )
                        transaction.commit()
                        return
                    }
                }

            }

            if (debugRegex.containsMatchIn(uri)) {
                val url = debugRegex.replace(uri, "")
                val matchResult = Regex("h5://(.*?)\\.ecdebug:inner\\?.*?").find(uri)
                val packageId = matchResult?.groupValues?.takeIf { it.size > 1 }?.get(1) ?: ""
                Logger.tag("EC_Debug").info(LogFormatter.format(packageId))

                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(
                    R.id.fl_container,
                    NativeWebFragment.newInstance(intent.extras?.apply {
                        putString("pageUrl", url)
                        putString("appId", packageId)

                    }),
                    (++currentFragmentNum).toString()
                )
                transaction.commit()
                return
            }
        }
        // Exactly one page is added below. It is the home tab when isECHome is "1", a Weex page
        // for Weex-like addresses, and the local page fragment when there is no appId and the
        // address is not http, file or an H5 URL per WebAppManager; a null uri passes those
        // startsWith checks. Anything else registers this activity under appId and opens an
        // ECWebFragment.
        val fragment = if (getIntent().getStringExtra("isECHome") == "1") {
            TabHomeFragment.newInstance(intent.extras)
        } else if (uri?.startsWith("h5://") == true && uri.contains("weex") || uri?.endsWith(".js") == true || uri?.contains(".js?") == true || appId?.contains(
                "weex"
            ) == true
        ) {
            // Reached because && binds tighter than ||: either an h5 link containing weex, or a
            // .js address, a .js? address, or an appId containing weex.
            WeexFragment.newInstance(intent.extras?.apply {
                putString("originPageUrl", uri)
            })
        } else if (appId.isNullOrEmpty() && !WebAppManager.isH5Url(uri) && uri?.startsWith("http") != true && uri?.startsWith(
                "file://"
            ) != true
        ) {
            //原生本地界面页面
            WebViewFragment.newInstance(intent.extras)
        } else {
            // 注册ECWebActivity
            WebActivityRegistry.register(appId, this)
            ECWebFragment.newInstance(intent.extras)

        }

        // Slide modes are set here only for a non-home ECWebFragment; any other first page leaves
        // the controller's modes as they are.
        if (fragment is ECWebFragment && fragment !is TabHomeFragment) {
            val useWebApp = !(appId.isNullOrEmpty() && uri?.startsWith("http") != false)


            // 不同类型的页面使用不同的滑动模式
            val shouldUseFloatingMode = useWebApp
                    && !WebAppManager.isLocalFileUrl(uri) // 不是本地文件页面
                    && appId?.contains("local") != true // 不是本地应用

            // 设置页面模式
            slideHelper.setFloatingVisible(shouldUseFloatingMode)
            slideHelper.setHorizontalSlide(!useWebApp)

        }

        // With no earlier add this page gets tag "1" and becomes the top for later tag lookups.
        supportFragmentManager.beginTransaction().add(
            R.id.fl_container, fragment, (++currentFragmentNum).toString()
        ).commit()


    }

    override fun initData() {

    }

    override fun observeData() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The last fragment in the manager's list counts as the top. Window flags change only
        // while its web chrome client is showing a custom view.
        supportFragmentManager.fragments.run {
            last()
        }?.let { top ->
            if (top is ECWebFragment && top.webChromeClient.isShowingCustomView) {
                // 如果是横屏或者竖屏
                when (newConfig.orientation) {
                    // Landscape swaps forced non-fullscreen for fullscreen.
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }

                    // Portrait restores the bars and clears isShowingCustomView, so later
                    // rotations stop toggling until a custom view is shown again.
                    Configuration.ORIENTATION_PORTRAIT -> {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        top.webChromeClient.isShowingCustomView = false
                    }

                    else -> {
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to the fragment tagged currentFragmentNum, which is the
        // current top page.
        supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Undoes the registration that initView makes for ECWeb pages and drops this appId's entry
        // from templateFnMap.
        val appId = intent.getStringExtra("appId")
        WebActivityRegistry.unregister(appId)
        ECAppletStorageApi.templateFnMap.remove(appId)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Walks tags from the top down. A missing fragment or one of another type yields null and
        // the walk goes on, but the first ECWebFragment's own answer, even false, ends the walk.
        val popped = (currentFragmentNum downTo 0).firstNotNullOfOrNull { index ->
            // 查找对应 index 的 Fragment
            when (val top = supportFragmentManager.findFragmentByTag(index.toString())) {
                is ECWebFragment -> top.onFragmentBackPressed()

                is WeexFragment -> {
                    // A Weex page found at any depth is handled by popping the top page.
                    pop()
                    true
                }

                else -> null
            }
        } ?: false

        // Default handling runs only when no page consumed the press.
        if (!popped) super.onBackPressed()
    }



    // pop指定数量的fragment
    fun pop(num: Int = 1, result: JsonObject? = null, willReceive: Boolean = false) {
        // Popping as many pages as are on the stack, or more, closes the activity with resultData
        // holding result as JSON; Gson writes "null" for a null result. For example, 2 pages and
        // num 2 finish the activity.
        if (currentFragmentNum <= num) {
            val data = Intent()
            data.putExtra("resultData", Gson().toJson(result))
            setResult(RESULT_OK, data)
            finish()
            return
        }
        // The page to reveal: with 4 pages and num 2 it is tag 2, and tags 4 and 3 are removed.
        val willPopIndex = currentFragmentNum - num
        val willPop = supportFragmentManager.findFragmentByTag(willPopIndex.toString())
        // If no fragment carries that tag, the activity also finishes with the result.
        if (willPop == null) {
            val data = Intent()
            data.putExtra("resultData", Gson().toJson(result))
            setResult(RESULT_OK, data)
            finish()
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Custom pop animations apply only when both are set; -1 in either falls back to the style
        // chosen by PageSettingsBean.animStyle. They are set before remove and show because a
        // transaction animates only the operations added after the call.
        if(-1 == customPopExitAnim || -1 == customPopEnterAnim){
            when(PageSettingsBean.animStyle) {
                // The first style code and any unlisted code both use the page settings' pop
                // animations, while the second code uses PageAnimations.
                5431-> {
                    transaction.setCustomAnimations(
                        pageSettingsBean.popEnterAnim,
                        pageSettingsBean.popExitAnim,
                    )
                }

                5432-> {
                    transaction.setCustomAnimations(
                        PageAnimations.popEnterAnim(),
                        PageAnimations.popExitAnim(),
                    )
                }



                else -> {
                    transaction.setCustomAnimations(
                        pageSettingsBean.popEnterAnim,
                        pageSettingsBean.popExitAnim,
                    )

                }

            }
        }else{
            transaction.setCustomAnimations(
                customPopEnterAnim,
                customPopExitAnim
            )
        }

        // 移除中间的fragment
        for (i in currentFragmentNum downTo willPopIndex + 1) {
            // The counter drops on every step even when a tag has no fragment, so after the loop
            // it equals willPopIndex.
            val fragment = supportFragmentManager.findFragmentByTag(i.toString())
            fragment?.let {
                transaction.remove(fragment)
            }
            currentFragmentNum--
        }
        transaction.show(willPop)
        if (willPop is BaseToolbarFragment) {
            willPop.updateStatusBar()
        }

        // 收集返回事件
        val requestCode = requestCodes[currentFragmentNum]
        // The counter now equals the revealed tag, so this reads the code that push stored when
        // that page was on top. The result is delivered only when willReceive is true, and both
        // the default and popWithCustomAnim leave it false.
        if (requestCode != null && willReceive) {
            val data = Intent()
            data.putExtra("resultData", Gson().toJson(result))
            willPop.onActivityResult(requestCode, RESULT_OK, data)
        }

        transaction.commit()
        if (willPop is ECWebFragment) {
            // The revealed web page's container is marked visible again, matching the GONE that
            // push set, and onResume is then called on the page directly.
            willPop.wvContainer.setWindowVisibilityChanged(View.VISIBLE)
        }
        willPop.onResume()

        // Slide modes follow the revealed page. A non-home ECWebFragment uses
        // WebAppManager.shouldLoadLocally together with its own URL and appId, and any other page
        // gets horizontal slide with no floating control.
        if (willPop is ECWebFragment && willPop !is TabHomeFragment) {
            val useWebApp = WebAppManager.shouldLoadLocally(willPop)

            // 不同类型的页面使用不同的滑动模式
            val shouldUseFloatingMode = useWebApp
                    && !WebAppManager.isLocalFileUrl(willPop.pageUrl) // 不是本地文件页面
                    && willPop.provideAppId()?.contains("local") != true // 不是本地应用

            // 设置页面模式
            slideHelper.setFloatingVisible(shouldUseFloatingMode)
            // 设置页面模式
            slideHelper.setHorizontalSlide(!useWebApp)

        } else {
            slideHelper.setFloatingVisible(false)
            // 设置页面模式
            slideHelper.setHorizontalSlide(true)
        }
    }

    // 结果码与key的映射
    private val requestCodes = HashMap<Int, Int?>()

    /**
     * -1 means unset; the WithCustomAnim methods set a pair for one call and reset it afterwards.
     */
    private var customPushEnterAnim = -1
    private var customPushExitAnim = -1
    private var customPopExitAnim = -1
    private var customPopEnterAnim = -1

    /**
     * A missing or empty title leaves the toolbar unchanged; otherwise the navbar is shown and the
     * toolbar is rebuilt with the title.
     */
    fun setTitle(result: JsonObject?) {
        val title = result?.get("title")?.asString ?: ""

        if(title.isNullOrEmpty()){
            return
        }
        pageSettingsBean.showNavbar = true
        toolbarHelper.setTitle(title)
        toolbarHelper.initToolbar()
    }

    // push
    fun push(
        args: Bundle? = null, requestCode: Int? = null,
        fragment: Fragment? = null
    ) {
        // The request code is stored under the current top's tag so pop can route a result back
        // to this page.
        requestCodes[currentFragmentNum] = requestCode
        // The page about to be covered; its type decides both the routing and the slide mode
        // below.
        val topFragment = supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())
        val targetPageUrl = args?.getString("pageUrl")

        // A debug link is stripped the same way as in initView and then opens a native web
        // fragment.
        val newFragment = if (!targetPageUrl.isNullOrEmpty() && debugRegex.containsMatchIn(
                targetPageUrl
            )
        ) {

            val url = debugRegex.replace(targetPageUrl, "")
            val matchResult = Regex("h5://(.*?)\\.ecdebug:inner\\?.*?").find(targetPageUrl)
            val packageId = matchResult?.groupValues?.takeIf { it.size > 1 }?.get(1) ?: ""

            Logger.tag("EC_Debug").info(LogFormatter.format(url))

            NativeWebFragment.newInstance(args?.apply {
                putString("pageUrl", url)
                putString("appId", packageId)
            })

        } else if (targetPageUrl?.startsWith("h5://") == true && targetPageUrl.contains("weex") || targetPageUrl?.endsWith(
                ".js"
            ) == true
        ) {
            // Reached for h5 links containing weex or for .js addresses, because && binds before
            // ||.
            WeexFragment.newInstance(args)

        }
        // 当前为weex页面且目标不是网址时，作为weex内部路由打开
        else if (topFragment is WeexFragment && targetPageUrl?.startsWith("file://") != true && targetPageUrl?.startsWith(
                "h5://"
            ) != true && targetPageUrl?.startsWith("http") != true
        ) {

            // The target becomes the Weex entry route. The top page's arguments are copied in
            // after args, so on clashing keys the top page's values win, and a null target also
            // lands here with a null entryRouterPath.
            WeexFragment.newInstance((args ?: Bundle()).apply {
                topFragment.arguments?.let { putAll(it) }
                putString("entryRouterPath", targetPageUrl)
            })
        } else {
            // Any other target opens an ECWebFragment, including http, h5 and file addresses when
            // the top is Weex.
            ECWebFragment.newInstance(args)
        }

        if (topFragment is BaseToolbarFragment) {
            topFragment.updateStatusBar()
        }


        // Slide modes are chosen from the page being covered, not the new one. A non-home
        // ECWebFragment combines the target URL with the activity's launch appId, and every other
        // top gets horizontal slide only.
        if (topFragment is ECWebFragment && topFragment !is TabHomeFragment) {
            val args = intent.extras
            val appId: CharSequence? = args?.getString("appId")

            // Same rule as in initView: false only with no appId and a target that is null or
            // starts with http.
            val useWebApp = !(appId.isNullOrEmpty() && targetPageUrl?.startsWith("http") != false)


            // 不同类型的页面使用不同的滑动模式
            val shouldUseFloatingMode = useWebApp
                    && !WebAppManager.isLocalFileUrl(targetPageUrl) // 不是本地文件页面
                    && appId?.contains("local") != true // 不是本地应用

            // 设置页面模式
            slideHelper.setFloatingVisible(shouldUseFloatingMode)


            // 设置页面模式
            slideHelper.setHorizontalSlide(!useWebApp)

        } else {
            slideHelper.setFloatingVisible(false)
            // 设置页面模式
            slideHelper.setHorizontalSlide(true)
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Push animations are chosen the same way as pop animations, and they are set before add
        // and hide so both operations use them.
        if(-1 == customPushExitAnim || -1 == customPushEnterAnim){
            when(PageSettingsBean.animStyle) {
                5431-> {
                    transaction.setCustomAnimations(
                        pageSettingsBean.pushEnterAnim,
                        pageSettingsBean.pushExitAnim,
                    )

                }

                5432-> {
                    transaction.setCustomAnimations(
                        PageAnimations.pushEnterAnim(),
                        PageAnimations.pushExitAnim(),
                    )
                }
                else -> {

                    transaction.setCustomAnimations(
                        pageSettingsBean.pushEnterAnim,
                        pageSettingsBean.pushExitAnim,
                    )
                }

            }
        }else{
            transaction.setCustomAnimations(
                customPushEnterAnim,
                customPushExitAnim
            )
        }

        // A fragment passed in replaces the one built above, and the new page takes the next tag
        // and becomes the top.
        transaction.add(
            R.id.fl_container, (fragment ?: newFragment), (++currentFragmentNum).toString()
        )
        // The old top is hidden, not removed, so pop can show it again; a web page also has its
        // container marked GONE.
        topFragment?.let {
            transaction.hide(it)
            if (topFragment is ECWebFragment) {
                topFragment.wvContainer.setWindowVisibilityChanged(View.GONE)
            }
        }
        transaction.commit()
    }

    /**
     * push使用指定自定义动画
     */
    fun pushWithCustomAnim(
        enterAnim: Int, exitAnim: Int, args: Bundle? = null, requestCode: Int? = null,
        fragment: Fragment? = null,
    ) {
        // The custom pair affects only this push, because push reads it before returning and the
        // pair is reset right after.
        customPushEnterAnim = enterAnim
        customPushExitAnim = exitAnim
        push(args, requestCode, fragment)
        customPushEnterAnim = -1
        customPushExitAnim = -1
    }

    /**
     *  pop使用指定自定义动画
     */
    fun popWithCustomAnim(enterAnim: Int, exitAnim: Int,num: Int = 1, result: JsonObject? = null) {
        // Same pattern for a single pop. The result is not delivered to the revealed page because
        // willReceive stays false.
        customPopEnterAnim = enterAnim
        customPopExitAnim = exitAnim
        pop(num, result)
        customPopEnterAnim = -1
        customPopExitAnim = -1

    }

    /**
     * The navbar starts hidden, and the orientation is whatever beforeInit parsed, portrait by
     * default.
     */
    override fun providePageSettings(): PageSettingsBean {
        return PageSettingsBean(
            showNavbar = false,
            orientation = orientation
        )
    }

}
