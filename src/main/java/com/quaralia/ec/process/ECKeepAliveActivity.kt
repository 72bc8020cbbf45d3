/*
 * Base for web activities that keep running in their own task. On back from the first fragment,
 * the activity either finishes or sends its task to the background, depending on that fragment's
 * keepInMemory setting. Both finishing and backgrounding first raise the task whose id is stored
 * under "ec_main_taskId". Once the first ECWebFragment's applet details arrive, they set this
 * task's recents label and icon. Each start also calls ProcessAliveManager.startIfEnabled.
 */
package com.quaralia.ec.process

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import app.common.AppContext
import app.common.ConfigStore
import app.alive.ProcessAliveManager
import app.delegate.DelegatorHub
import ec.weex.viewmodel.WeexFragment
import log.core.LogConstants
import log.core.LogFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class ECKeepAliveActivity : ECWebActivity() {
    /**
     * Resolved from the application context when the activity is constructed, so it is usable
     * before onCreate.
     */
    private val activityManager =
        AppContext.application.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager

    // Brings every task whose id matches the stored main task id to the front
    open fun bringMainTaskToFront() {
        // appTasks covers only this app's tasks. Ids are compared as strings, so task 42 matches a
        // stored "42". If nothing matches, no task moves.
        activityManager.appTasks?.forEach { task ->
            if (task?.taskInfo?.id?.toString() == ConfigStore.getString("ec_main_taskId")) {
                task.moveToFront()
            }
        }
    }

    /**
     * Raising the main task before finishing lets the user return to it rather than to whatever
     * task lies behind this one.
     */
    override fun finish() {
        bringMainTaskToFront()
        super.finish()
    }

    override fun onBackPressed() {
        // Only the fragment tagged "1" gets the custom handling. Its tag is currentFragmentNum as
        // a string, so 1 looks up "1".
        if (currentFragmentNum == 1) {
            when (val frg =
                supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())) {
                is ECWebFragment -> {
                    // Only the exact value "dead" closes the activity. A null config or any other
                    // value keeps it alive in the background.
                    if (frg.viewModel.configLiveData.value?.keepInMemory == "dead") {
                        finish()
                    } else {
                        bringMainTaskToFront()
                        // Passing true moves the whole task back even when this activity is not
                        // its root, without destroying the activity.
                        moveTaskToBack(true)
                    }
                }

                is WeexFragment -> {
                    if (frg.viewModel.configLiveData.value?.keepInMemory == "dead") {
                        finish()
                    } else {
                        bringMainTaskToFront()
                        moveTaskToBack(true)
                    }
                }

                else -> {
                    // A missing fragment or a fragment of another type has no keepInMemory
                    // setting, so the activity simply finishes.
                    finish()
                }
            }
        } else {
            // Deeper fragments fall back to the base class's back handling.
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // false means only fragments held directly by this activity's manager trigger the
        // callbacks, not nested child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    /**
     * Declared open so subclasses can supply their own callbacks. Being a property, it exists
     * before onCreate registers it.
     */
    open val fragmentCallbacks: FragmentManager.FragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)
            when (f) {
                is ECWebFragment -> {
                    // The activity is the lifecycle owner, so the observer stops when the activity
                    // is destroyed.
                    f.viewModel.appletDetailLiveData.observe(this@ECKeepAliveActivity) {
                        lifecycleScope.launch {
                            flow {
                                // The desktop icon wins when it is non-empty. For example,
                                // desktopicon "" with icon "a.png" loads "a.png".
                                val icon =
                                    it.desktopicon.takeIf { it.isNullOrEmpty().not() } ?: it.icon
                                // Runs on the IO dispatcher through flowOn. If there is no image
                                // delegator, the bitmap is null and the description carries only
                                // the name.
                                val bitmap = DelegatorHub.imageEngineDelegator?.loadBitmap(
                                    AppContext.application,
                                    icon
                                )
                                emit(ActivityManager.TaskDescription(it.name, bitmap))
                            }
                                .flowOn(Dispatchers.IO)
                                .catch {
                                    it.printStackTrace()
                                }
                                .collect {
                                    // Collected in lifecycleScope, so setTaskDescription runs on
                                    // the main thread.
                                    setTaskDescription(it)
                                }
                        }
                        // Unregisters after the first applet detail value, so later fragments get
                        // no observer. The observer already attached keeps updating the
                        // description on each new value.
                        supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        Timber.tag(LogConstants.tag()).w(LogFormatter.format("${javaClass.simpleName} destroy"))
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, not just the first, so it runs each time the activity becomes
        // visible again.
        ProcessAliveManager.startIfEnabled()
    }
}
