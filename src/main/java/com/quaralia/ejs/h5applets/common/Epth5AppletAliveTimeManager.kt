/*
 * Finishes applets that stay unused longer than their configured keep interval. recordAlive stamps
 * the key appid&isDebug with SystemClock.elapsedRealtime in lastActiveTimes. isExpired compares
 * that stamp with the interval from the applet's PluginConfig JSON, or one hour when none is
 * found, and calls AppletManager.finishApplet on timeout. Checks run when the same applet is
 * recorded again, and also each time the app goes to the background, through an observer
 * registered on the process lifecycle when this object is first used; that background check also
 * drops expired entries from the map.
 */
package com.quaralia.ejs.h5applets.common

import android.app.Activity
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.applet.AppletHost
import app.frame.ejs.applets.runtime.AppletManager
import app.platform.ejs.epth5.loader.PluginConfig
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ejs.epth5.bean.Epth5UriBean

/**
 * 小程序存活时间管理类
 */
object Epth5AppletAliveTimeManager {
    /**
     * 缓存所有小程序的最近一次存活时间
     * Key:appId + &+ isDebug
     */
    private val lastActiveTimes = HashMap<String, Long>()
    /**
     * 监听App生命周期
     */
    private val backgroundObserver = object : LifecycleObserver {
        // Fires when the whole process moves to the background; entries are removed through the
        // iterator so the map can change during the loop.
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackground() {

            /**
             * - app主页处于栈顶
             * - 当前小程序存在
             *
             * 则小程序应继续存活，
             * 否则检查是否存活超时
             */
            val iterator: MutableIterator<Map.Entry<String, Long>> =
                getLastActiveTimes().iterator();
            while(iterator.hasNext()) {
                val next:Map.Entry<String, Long> = iterator.next();
                val key:String  = next.key
                val value:Long = next.value
                val currentActivity: Activity? =
                    EpointAppManager.getInstance().getTopActivity()
                // An applet whose host activity is on top keeps its entry and timestamp even when
                // it is past its interval.
                if (currentActivity is AppletHost && getAppId(key) == currentActivity.provideAppId()) {
                    // 当处于App主页 且 当前打开的就是该小程序时，该小程序不会被销毁
                } else {
                    val expired: Boolean = isExpired(key, value)
                    if (expired) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    /**
     * 刷新小程序存活时间
     * @param uriBean 小程序的打开信息
     */
    @JvmStatic
    fun  recordAlive(uriBean: Epth5UriBean) {

        val key:String = buildKey(uriBean)

        // Finishes the applet if its previous stamp already timed out; the entry itself is then
        // overwritten with a fresh stamp, not removed.
        isExpired(key) // 先尝试移除已过期的

        lastActiveTimes.put(key,
            currentElapsedTime())
    }

    @JvmStatic
    fun isExpired(key:String, lastActiveTime:Long? = lastActiveTimes.get(key)):Boolean {
        if(lastActiveTime == null) {
            return false;
        }
        // Stamps are milliseconds and the interval is seconds: with keepInterval 3600, expiry
        // needs more than 3,600,000 ms since the stamp.
        val timeout = currentElapsedTime() -  lastActiveTime > getKeepIntervalSeconds(key) * 1000;
        if(timeout) {
            val appId = getAppId(
                key
            )
            AppletManager.finishApplet(
                appId
            )
        }
        return timeout;
    }


    @JvmStatic
    fun getLastActiveTimes() :  HashMap<String, Long> {
        return  lastActiveTimes;
    }


    @JvmStatic
    fun buildKey(uriBean: Epth5UriBean):String {
        return uriBean.appid + "&" + uriBean.isDebug;
    }

    /**
     * For the key "demo&true" this returns "demo".
     */
    fun getAppId(key:String):String {
        return key.split("&")[0];
    }
    fun  currentElapsedTime() :Long {

        return SystemClock.elapsedRealtime();
    }

    /**
     * Returns null when the second part is missing or not exactly true or false;
     * getKeepIntervalSeconds then treats it as false.
     */
    fun parseDebugFlag(key:String):Boolean? {
        val split= key.split("&");
        if(split.size > 1) {
            if(split[1] == "true") {
                return  true;
            }
            if(split[1] == "false") {
                return  false;
            }
        }
        return  null;
    }

    /**
     * @return 小程序的保活时间。单位秒。
     */
    fun  getKeepIntervalSeconds(key:String) :Long{
        val appId = getAppId(
            key
        )
        val bDebug :Boolean? = parseDebugFlag(
            key
        )

        val config:PluginConfig = PluginConfig(appId,
            bDebug ?: false)

        val jsonBean = config.getPluginJson()
        if(jsonBean  != null) {

            return jsonBean.keepInterval;
        }else {
            // 找不到的话默认保持1小时
            return 60 * 60; // 1小时
        }

    }
}
