package com.quaralia.ec.serviceprovider.impl

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.common.AppContext
import app.applet.WebAppManager
import app.storage2.JsonDbRepository
import app.ui.dialog.PermissionDialog
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.domain.ECVisitCheckActiveBean
import com.quaralia.ec.serviceprovider.IECVisitServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

open class ECDefaultVisitServiceImpl : IECVisitServiceProvider {

    /**
     * A web fragment counts as "mp" only when it loads locally. Any other owner counts as "h5".
     */
    override fun provideCurrentVisitType(lifecycleOwner: LifecycleOwner): String {
        return if (lifecycleOwner is ECWebFragment) {
            return if (WebAppManager.shouldLoadLocally(lifecycleOwner)) {
                "mp"
            } else {
                "h5"
            }
        } else if (lifecycleOwner is ECWeexCardView) {
            "weex"
        } else {
            "h5"
        }
    }

    /**
     * Only locally loaded web fragments with a non-empty app id use the stored check; false leaves
     * the call to the caller's own handling.
     */
    override fun interceptCustomVisitTypeActive(lifecycleOwner: LifecycleOwner, activeBean: ECVisitCheckActiveBean): Boolean {
        return if (lifecycleOwner is ECWebFragment) {
            if (WebAppManager.shouldLoadLocally(lifecycleOwner)) {
                val appId = lifecycleOwner.provideAppId()
                // The answer is stored per app database under a key built from the api and method
                // names, e.g. api "a" and "startRecord" give "ec_visit_a_startRecord".
                val dbAuthKey = "ec_visit_" + activeBean.apiName + "_" + activeBean.methodName
                if (!appId.isNullOrEmpty()) {
                    // 当前存在应用id
                    lifecycleOwner.lifecycleScope.launch {
                        flow {
                            emit(JsonDbRepository.create(appId).query(dbAuthKey))
                        }.catch {
                            it.printStackTrace()
                            // If the stored answer cannot be read, the user is asked instead of
                            // the call being refused.
                            showVisitCheckDialog(lifecycleOwner, activeBean, dbAuthKey)
                        }.collect {
                            // "1": previously allowed, "0": previously refused, otherwise ask the user
                            when (it) {
                                "1" -> activeBean.onGrantedCallback.invoke()
                                "0" -> activeBean.onRefusedCallback.invoke(null)
                                else -> showVisitCheckDialog(lifecycleOwner, activeBean, dbAuthKey)
                            }
                        }
                    }
                    // True is returned before the stored answer is read, so the caller must treat
                    // the call as handled and wait for onGrantedCallback or onRefusedCallback.
                    return true
                } else {
                    return false
                }
            } else {
                false
            }
        } else {
            false
        }
    }

    open fun showVisitCheckDialog(fragment: ECWebFragment, activeBean: ECVisitCheckActiveBean, dbAuthKey: String) {
        // Method names other than the three below leave the title and content empty.
        var title = ""
        var content = ""
        when (activeBean.methodName) {
            "getGeolocation", "startLocationUpdate" -> {
                title = AppContext.application.getString(R.string.ec_locate) + AppContext.application.getString(R.string.ec_permission_suffix)
                content = AppContext.application.getString(R.string.ec_permission_request_content_prefix) +
                        AppContext.application.getString(R.string.ec_locate) +
                        AppContext.application.getString(R.string.ec_permission_request_content_suffix)
            }
            "startRecord" -> {
                title = AppContext.application.getString(R.string.ec_record) + AppContext.application.getString(R.string.ec_permission_suffix)
                content = AppContext.application.getString(R.string.ec_permission_request_content_prefix) +
                        AppContext.application.getString(R.string.ec_record) +
                        AppContext.application.getString(R.string.ec_permission_request_content_suffix)
            }
            "startPlay" -> {
                title = AppContext.application.getString(R.string.ec_play) + AppContext.application.getString(R.string.ec_permission_suffix)
                content = AppContext.application.getString(R.string.ec_permission_request_content_prefix) +
                        AppContext.application.getString(R.string.ec_play) +
                        AppContext.application.getString(R.string.ec_permission_request_content_suffix)
            }
        }
        val builder = PermissionDialog.Builder(fragment.context)
        builder.setTitle(title)
        builder.setContent(content)
        // The choice is saved before the callback runs, so later calls skip the dialog.
        builder.setAllowListener { _, _ ->
            fragment.lifecycleScope.launch {
                flow {
                    JsonDbRepository.create(fragment.provideAppId()!!).insert(dbAuthKey, "1")
                    emit(Unit)
                }.catch {
                    it.printStackTrace()
                }.collect {
                    activeBean.onGrantedCallback.invoke()
                }
            }
        }
        builder.setCancelListener { _, _ ->
            fragment.lifecycleScope.launch {
                flow {
                    JsonDbRepository.create(fragment.provideAppId()!!).insert(dbAuthKey, "0")
                    emit(Unit)
                }.catch {
                    it.printStackTrace()
                }.collect {
                    activeBean.onRefusedCallback.invoke(null)
                }
            }

        }
        val dialog = builder.create()
        dialog.setOnCancelListener {
            // Dismissing the dialog without pressing a button refuses this call only and stores
            // nothing, so the user is asked again next time.
            activeBean.onRefusedCallback.invoke(null)
        }
        dialog.show()
    }


}
