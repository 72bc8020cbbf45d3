/*
 * Runs as an invisible entry screen that decides where a launch goes. If the user is not logged
 * in, or neither a mobile nor a url parameter is present, it closes all tracked activities and
 * opens the login intent. With a mobile (checked first) or a url, read from intent extras first
 * and then from the data URI query, it saves the caller's package and app name in ConfigStore. It
 * then either restarts the app's launcher activity with those parameters or, when no relaunch is
 * needed, stores them and routes to the main activity. Every path ends by finishing this activity.
 */
package com.quaralia.app.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.core.util.EpointAppManager
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import org.json.JSONException
import org.json.JSONObject
import service.locator.ServiceLocator
import app.common.device.DeviceInfo
import app.common.ConfigStore

open class InitActivity : BaseMvvmActivity() {

    override fun initData() {
        routeByLoginState()
    }

    override fun initView() {
        // Both the root view and the window are fully transparent, so nothing shows before the
        // activity routes and finishes.
        rootBinding.root.alpha = 0f
        val tagWindowLayoutParams = window.attributes
        tagWindowLayoutParams.alpha = 0f
        window.attributes = tagWindowLayoutParams
    }

    override fun observeData() {

    }

    /**
     * Resolved when the activity is constructed, so it is ready before initData calls
     * routeByLoginState.
     */
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 根据登录状态决定跳转页面
     */
    open fun routeByLoginState() {
        // A mobile parameter wins over a url. Each is looked for in the extras and in the data URI
        // query, and an empty string counts as absent.
        if (commonInfoProvider.isLogin()) {
            //已登录；检查拉起参数
            if (TextUtils.isEmpty(intent?.getStringExtra("mobile")) && TextUtils.isEmpty(intent?.data?.getQueryParameter("mobile"))) {
                // 没有拉起的手机号，尝试处理 URL
                if (TextUtils.isEmpty(intent?.getStringExtra("url")) && TextUtils.isEmpty(intent?.data?.getQueryParameter("url"))) {
                    // 没有 URL 也没有手机号，跳转登录页
                    goToLoginPage()
                } else {
                    // 有 URL 参数，处理 URL 拉起
                    handleUrlLaunch()
                }
            } else {
                // 有手机号参数，处理手机号拉起
                handleMobileLaunch()
            }
        } else {
            //未登录，直接跳转登录页
            goToLoginPage()
        }
    }

    /**
     * 跳转到登录页面
     */
    fun goToLoginPage() {
        // 关闭所有其他 Activity
        for (activity in EpointAppManager.getInstance().getActivityList()) {
            // The list may include this activity itself. finish() is called again below in any
            // case.
            activity.finish()
        }
        // A failure to build or start the login intent is only printed, so this activity still
        // finishes.
        try {
            val intentLogin = DeviceInfo.getLoginIntent(this)
            startActivity(intentLogin)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * 处理手机号拉起逻辑
     */
    fun handleMobileLaunch() {
        // Extras win over URI query values. pageNo and params default to "" so they are non-null
        // for openAppByMobile. The app name comes from the "app_name" extra but from the
        // "sourceTitle" query key.
        val mobile = intent.getStringExtra("mobile") ?: intent?.data?.getQueryParameter("mobile")
        val pageNo = intent.getStringExtra("pageno") ?: intent?.data?.getQueryParameter("pageno") ?: ""
        val params = intent.getStringExtra("params") ?: intent?.data?.getQueryParameter("params") ?: ""
        val packageName = intent.getStringExtra("packagename") ?: intent?.data?.getQueryParameter("packagename")
        val appName = intent.getStringExtra("app_name") ?: intent?.data?.getQueryParameter("sourceTitle")
        if (mobile != null) {
            ConfigStore.putString("bzt_other_client_open_back_package_name", packageName)
            ConfigStore.putString("bzt_other_client_open_form_app_name", appName)
            // When a relaunch is needed, the launcher activity is restarted with mobile, pageno
            // and params. Otherwise the launch is handled in this process.
            if (EpointAppManager.getInstance().needRelaunch()) {
                openAppByMobile(this, mobile, pageNo, params)
            } else {
                // Only pageno "2" navigates. "100" and any other value just store the package and
                // app name. Example: pageno "2" with params {"qrcodeid":"abc"} stores the mobile
                // and "abc", then opens the main activity with fromlogin 0. Params that are not
                // JSON, such as "", store nothing, but the main activity still opens.
                if (!TextUtils.equals("100", pageNo)) {
                    if (TextUtils.equals("2", pageNo)) {
                        var jsonObject: JSONObject? = null
                        try {
                            jsonObject = JSONObject(params)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        if (jsonObject != null) {
                            ConfigStore.putString("bzt_other_client_open_param_mobile", mobile)
                            // optString yields "" when qrcodeid is missing.
                            ConfigStore.putString("bzt_other_client_open_param_qrcodeid", jsonObject.optString("qrcodeid"))
                        }
                        val formRoute = PageRouter.getsInstance().build("/activity/mainActivity")
                        formRoute.withInt("fromlogin", 0).navigation()
                    }
                }
            }
            // 结束当前 Activity
            finish()
        } else {
            // 如果手机号为空，跳转登录页
            goToLoginPage()
        }

    }

    /**
     * 处理 URL 拉起逻辑
     */
    fun handleUrlLaunch() {
        val url = intent.getStringExtra("url") ?: intent?.data?.getQueryParameter("url") ?: ""
        val packageName = intent.getStringExtra("packagename") ?: intent?.data?.getQueryParameter("packagename")
        // Unlike handleMobileLaunch, the app name extra key here is "sourceTitle".
        val appName = intent.getStringExtra("sourceTitle") ?: intent?.data?.getQueryParameter("sourceTitle")
        // url defaults to "", so an empty extra and an empty query send the user to the login
        // page.
        if (!TextUtils.isEmpty(url)) {
            ConfigStore.putString("bzt_other_client_open_back_package_name", packageName)
            ConfigStore.putString("bzt_other_client_open_form_app_name", appName)
            if (EpointAppManager.getInstance().needRelaunch()) {
                openAppByUrl(this, url)
            } else {
                ConfigStore.putString("bzt_other_client_open_param_url", url)
                val formRoute = PageRouter.getsInstance().build("/activity/mainActivity")
                formRoute.withInt("fromlogin", 0).navigation()
            }
            finish()
        } else {
            // 如果 URL 为空，跳转登录页
            goToLoginPage()
        }
    }

    /**
     * Finds the launcher activity of the package from DeviceInfo.getPackageInfo and starts it with
     * the url extra, using the first match. If there is no package info or no launcher activity,
     * nothing starts, yet the caller still finishes.
     */
    open fun openAppByUrl(context: Context, url: String) {
        //region 跳转应用
        val packageInfo = DeviceInfo.getPackageInfo(context)
        packageInfo?.let {
            val packageName = packageInfo.packageName
            val intentResolve = Intent(Intent.ACTION_MAIN, null)
            intentResolve.addCategory(Intent.CATEGORY_LAUNCHER)
            intentResolve.setPackage(packageName)
            val resolveInfoList = context.packageManager.queryIntentActivities(intentResolve, 0)
            if (resolveInfoList != null && resolveInfoList.isNotEmpty()) {
                val resolveInfo = resolveInfoList.iterator().next()
                if (resolveInfo != null) {
                    val activityInfo = resolveInfo.activityInfo
                    val launchIntent = Intent(Intent.ACTION_MAIN)
                    launchIntent.putExtra("url", url)
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK is needed because context may not be an Activity. The assignment
                    // replaces any earlier flags.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    // 设置ComponentName参数1:packagename参数2:MainActivity路径
                    val cn = ComponentName(activityInfo.packageName,
                            activityInfo.name)
                    launchIntent.component = cn
                    context.startActivity(launchIntent)
                }
            }
        }
        //endregion
    }

    /**
     * Resolves the launcher activity the same way as openAppByUrl, but passes mobile, pageno and
     * params as extras.
     */
    open fun openAppByMobile(context: Context, mobile: String, pageNo: String, params: String) {
        //region 跳转应用
        val packageInfo = DeviceInfo.getPackageInfo(context)
        packageInfo?.let {
            val packageName = packageInfo.packageName
            val intentResolve = Intent(Intent.ACTION_MAIN, null)
            intentResolve.addCategory(Intent.CATEGORY_LAUNCHER)
            intentResolve.setPackage(packageName)
            val resolveInfoList = context.packageManager.queryIntentActivities(intentResolve, 0)
            if (resolveInfoList != null && resolveInfoList.isNotEmpty()) {
                val resolveInfo = resolveInfoList.iterator().next()
                if (resolveInfo != null) {
                    val activityInfo = resolveInfo.activityInfo
                    val launchIntent = Intent(Intent.ACTION_MAIN)
                    launchIntent.putExtra("mobile", mobile)
                    launchIntent.putExtra("pageno", pageNo)
                    launchIntent.putExtra("params", params)
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    // 设置ComponentName参数1:packagename参数2:MainActivity路径
                    val cn = ComponentName(activityInfo.packageName,
                            activityInfo.name)
                    launchIntent.component = cn
                    context.startActivity(launchIntent)
                }
            }
        }
        //endregion
    }


}
