/*
 * Tracks live location for mini programs, with each caller keyed by "loginId_appId". The provider
 * callback registered by startTicker passes each point to dispatchLocation, which hands it to
 * every registered listener, and each listener appends it to its own key's LocationTrack. A
 * per-key interval timer polls that track and passes points with coordinates to the caller's
 * callback. startLocationUpdate registers the key, listener and timer, and resumeLocation starts
 * the provider and ticker. stopLocationUpdate and releaseLocation tear a key down, and
 * stopLocationUpdate also stops the provider once no track is marked started.
 */
package app.location

import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import android.annotation.SuppressLint
import app.jsbridge2.JsCallbacks
import app.location.model.LocationTrack
import app.core.callback.ResponseCallback
import com.quaralia.ec.business.service.provider.IECBusinessLocationServiceProvider
import com.google.gson.JsonObject
import log.core.LogConstants
import log.core.LogFormatter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import service.locator.ServiceLocator
import java.util.concurrent.TimeUnit

// 小程序实时定位：按 loginId_appId 缓存定位点，并定时回调给调用方
object LocationManager2 {

    /**
     * Looked up once, when the object is first used; if it is null, start reports failure and stop
     * and resume return at once.
     */
    val locationProvider: IECBusinessLocationServiceProvider? =
        ServiceLocator.findService(IECBusinessLocationServiceProvider::class.java)

    /**
     * Its only job is moving the setLocationCallback call onto an io thread; startTicker replaces
     * it and disposeTimer clears it.
     */
    var timerDisposable: Disposable? = null

    /**
     * Also the lock for timerDisposable and for the queued points.
     */
    val listeners = HashMap<String, MiniProgramLocationListener>()

    /**
     * The 5 is only an initial capacity; the limit of five keys is applied in addLocationToCache.
     */
    val locationCache = HashMap<String, LocationTrack>(5)

    /**
     * One timer per key, stored with the callback it delivers to, so resumeLocation can restart a
     * timer with the same callback.
     */
    val timeoutTasks = HashMap<String, TimeoutTask>()

    class TimeoutTask {
        var disposable: Disposable? = null
        var callback: ((JsonObject) -> Unit)? = null
    }

    private fun startTicker() {
        synchronized(listeners) {
            if (timerDisposable != null && !timerDisposable!!.isDisposed()) {
                timerDisposable!!.dispose()
            }
            // The single emission makes the subscribe block register the provider callback; points
            // then reach dispatchLocation.
            timerDisposable = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .subscribe { locationProvider?.setLocationCallback { locationPoint -> dispatchLocation(locationPoint) } }
        }
    }

    private fun pollLocationJson(loginId: String, appId: String): JsonObject {
        val key = "${loginId}_$appId"
        // The provider callback appends under the same lock, on another thread.
        val item: LocationTrack.LocationPoint? = synchronized(listeners) {
            val locationTrack = locationCache[key]
            if (locationTrack != null && locationTrack.locations.isNotEmpty()) {
                // The last point is returned without being removed, so a poll with no new point
                // repeats the latest position; e.g. with [A, B] the polls give A, then B, then B
                // again.
                if (locationTrack.locations.size == 1) {
                    locationTrack.locations[0]
                } else {
                    locationTrack.locations.removeAt(0)
                }
            } else null
        }
        // With no point the object stays empty, and handleLocationResult drops it.
        val ret = JsonObject()
        if (item != null) {
            ret.addProperty("longitude", item.longitude)
            ret.addProperty("latitude", item.latitude)
        }
        return ret
    }

    private fun isStarted(loginId: String, appId: String): Boolean {
        val value = "${loginId}_$appId"
        if (!locationCache.containsKey(value)) {
            return false
        }
        return locationCache[value]?.started ?: false
    }

    fun startLocationUpdate(loginId: String, appId: String, callback: ((JsonObject) -> Unit)?, response: ResponseCallback<String>) {
        // Reports failure with code -1, and nothing is registered.
        if (locationProvider == null) {
            response.onFailure(-1, "未提供正确的 locationProvider", null)
            return
        }
        val value = "${loginId}_${appId}"
        if (!locationCache.containsKey(value)) {
            locationCache[value] = LocationTrack()
        }
        val locationTrack = locationCache[value]
        // The key is marked started only if the provider is already locating; otherwise
        // resumeLocation marks it later.
        if (locationProvider.isLocating()) {
            locationTrack?.started = true
        }
        synchronized(listeners) {
            if (listeners[value] == null) {
                val listener = MiniProgramLocationListener()
                listener.setAppId(appId)
                listener.setLoginId(loginId)
                listeners[value] = listener
            }
        }
        // Success is reported before the timer decision, whether or not the key is started.
        response.onResponse("")
        // && binds tighter than ||, so in effect the timer starts only when no task is stored for
        // the key; a repeat call with a stored task keeps the old timer and its callback.
        if (isStarted(loginId, appId) && !timeoutTasks.containsKey(value) || timeoutTasks[value] == null) {
            startLocationTimer(loginId, appId, 1, callback)
        }
    }

    @SuppressLint("CheckResult")
    private fun startLocationTimer(loginId: String, appId: String, delay: Long, cb: ((JsonObject) -> Unit)?) {
        // interval(0, delay) polls at once and then every delay seconds, which is one second from
        // both callers.
        val disposable = Observable.interval(0, delay, TimeUnit.SECONDS)
            .map { pollLocationJson(loginId, appId) }
            .subscribeOn(Schedulers.io())
            .subscribe { jsonObject ->
                handleLocationResult(jsonObject, cb)
            }
        // Kept so stop, release and resume can find the subscription and reuse the callback; a
        // timer still running for the key is disposed first.
        timeoutTasks["${loginId}_$appId"]?.disposable?.dispose()
        val task = TimeoutTask()
        task.disposable = disposable
        task.callback = cb
        timeoutTasks["${loginId}_$appId"] = task
    }

    private fun handleLocationResult(result: JsonObject?, cb: ((JsonObject) -> Unit)?) {
        if (result == null) return
        // Both coordinates must be present; numbers read as text, e.g. "31.2", so an empty poll
        // result is skipped.
        val latitude = result.get("latitude")?.asString
        val longitude = result.get("longitude")?.asString
        if (!latitude.isNullOrEmpty() && !longitude.isNullOrEmpty() && cb != null) {
            JsCallbacks.invokeSuccess(cb, result)
        }
    }

    fun stopLocationUpdate(loginId: String, appId: String) {
        if (locationProvider == null) {
            return
        }
        val value = "${loginId}_$appId"
        // The task stays in timeoutTasks with its disposed subscription, so resumeLocation can
        // later restart it with the same callback, while startLocationUpdate does not start
        // another.
        if (timeoutTasks.containsKey(value)) {
            val task = timeoutTasks[value]
            val disposable = task!!.disposable
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose()
            }
        }
        synchronized(listeners) {
            if (listeners[value] != null) {
                listeners.remove(value)
            }
        }
        // disposeTimer only acts once every listener is gone, so other keys keep receiving points.
        disposeTimer()
        if (locationCache.containsKey(value)) {
            // Once this key is removed, stopProviderIfIdle looks only at the other keys.
            locationCache[value]?.started = false
            locationCache.remove(value)
        } else {
            Timber.tag(LogConstants.defaultTag).e(LogFormatter.format("请先执行 startLocationUpdate 方法"))
        }
        stopProviderIfIdle()
    }

    private fun disposeTimer() {
        synchronized(listeners) {
            if (listeners.isEmpty() && (timerDisposable != null && !timerDisposable!!.isDisposed())) {
                timerDisposable!!.dispose()
                timerDisposable = null
            }
        }
    }

    private fun stopProviderIfIdle() {
        var started = false
        // Any remaining started track keeps the provider running.
        for (loginId in locationCache.keys) {
            if (locationCache[loginId]?.started == true) {
                started = true
                break
            }
        }
        if (!started) {
            locationProvider?.stopLocating()
        }
    }

    // 最多保留 5 组缓存，满额时先移除最早的一组
    private fun addLocationToCache(loginId: String, appId: String, locationPoint: LocationTrack.LocationPoint) {
        // Start and resume put the key in the cache; a key evicted below, this one included, gets
        // no more points.
        val value = "${loginId}_$appId"
        // When five keys are held, the first key from the HashMap's iterator is removed and the
        // call repeats with four. If this key was the one removed, the retry drops the point.
        if (locationCache.size == 5) {
            val it = locationCache.keys.iterator()
            if (it.hasNext()) {
                locationCache.remove(it.next())
            }
            addLocationToCache(loginId, appId, locationPoint)
        } else {
            // A key that is not in the cache, because it was never started or was evicted, gets no
            // point.
            val model = locationCache[value] ?: return
            val locations = model.locations
            if (locations.size == 0) {
                locations.add(locationPoint)
            } else {
                val lastPoint = locations[locations.size - 1]
                // Consecutive duplicates are skipped; e.g. with [A] queued, another A leaves [A],
                // while B gives [A, B].
                if (lastPoint.longitude != locationPoint.longitude || lastPoint.latitude != locationPoint.latitude) {
                    locations.add(locationPoint)
                }
            }
        }
    }

    fun dispatchLocation(locationPoint: LocationTrack.LocationPoint?) {
        if (locationPoint == null) {
            return
        }
        synchronized(listeners) {
            val it = listeners.values.iterator()
            while (it.hasNext()) {
                // Each listener appends to its own key, so one point is queued for every
                // registered key.
                it.next().onLocation(locationPoint)
            }
        }
    }

    fun resumeLocation(loginId: String, appId: String, customData: JsonObject?) {
        if (locationProvider == null) {
            return
        }
        // The provider is asked to start on every call, before the started check.
        locationProvider.startLocating(customData)
        val key = "${loginId}_$appId"
        if (!locationCache.containsKey(key)) {
            locationCache[key] = LocationTrack()
        }
        val model = locationCache[key]
        // An already started key returns here, so the ticker and timer are not started twice.
        if (model!!.started) {
            return
        }
        model.started = true
        startTicker()
        // Only a key that still has a task from startLocationUpdate gets its timer restarted and a
        // fresh listener.
        val task = timeoutTasks[key]
        if (task != null) {
            startLocationTimer(loginId, appId, 1, task.callback)
            synchronized(listeners) {
                val listener = MiniProgramLocationListener()
                listener.setAppId(appId)
                listener.setLoginId(loginId)
                listeners[key] = listener
            }
        }
    }

    /**
     * Removes the key's cache entry, timer and listener, but leaves the provider and the ticker
     * subscription as they are.
     */
    fun releaseLocation(loginId: String, appId: String) {
        val value = "${loginId}_$appId"
        if (locationCache.containsKey(value)) {
            locationCache.remove(value)
        }
        val task = timeoutTasks[value]
        if (task != null) {
            if (!task.disposable!!.isDisposed()) {
                task.disposable!!.dispose()
            }
        }
        timeoutTasks.remove(value)
        if (listeners.containsKey(value)) {
            listeners.remove(value)
        }
    }

    /**
     * One per key; the stored ids choose which cache entry its points are added to.
     */
    class MiniProgramLocationListener {
        private var appId: String = ""
        private var loginId: String = ""

        fun setAppId(appId: String) {
            this.appId = appId
        }

        fun setLoginId(loginId: String) {
            this.loginId = loginId
        }

        fun onLocation(infoBean: LocationTrack.LocationPoint) {
            addLocationToCache(loginId, appId, infoBean)
        }
    }
}
