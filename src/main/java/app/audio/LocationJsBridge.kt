/*
 * Serves location calls arriving through the JS bridge for a host Fragment, Activity or
 * ECWeexCardView. requestLocation gets runtime permission, asks the "baidumap.provider.location"
 * plugin route for a fix, and falls back to getLastLocation, which reads the system's last known
 * position and can add an address fetched over HTTP. The tracking and update methods key their
 * work by the applet's appId and the user's login id, hand it to LocationManager2, and post
 * STARTING or STOPPING on stateLiveData. For ECWebFragment hosts whose navigationBarGPSStyle is
 * "open", tracking also starts or cancels a GPS signal monitor. Outcomes reach the caller only
 * through the optional callback.
 */
package app.audio

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import androidx.fragment.app.Fragment
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.business.R
import com.quaralia.ec.business.service.provider.IECGpsSignalStrengthServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.applet.AppletHost
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.common.ConfigStore
import lib.frame.common.util.gis.CoordinateConverter
import app.delegate.LocationDelegator
import app.delegate.LocationState
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.location.LocationManager2
import app.network.ApiService
import app.remind.SignalStrength
import app.ui.dialog2.MessageDialog
import androidx.lifecycle.LifecycleOwner
import service.locator.ServiceLocator
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class LocationJsBridge : LocationDelegator {
    /**
     * Receives STARTING from startTracking and STOPPING from stopTracking; no other method here
     * posts to it.
     */
    override val stateLiveData: SingleLiveData<LocationState> = SingleLiveData()
    /**
     * Resolved once when the bridge is built and may be null; the ?. calls at its uses then skip
     * signal monitoring without error.
     */
    private val gpsSignalProvider = ServiceLocator.findService(IECGpsSignalStrengthServiceProvider::class.java)
    /**
     * Params: isShowDetail "1" enables the address lookup, and any other value or its absence
     * disables it. coordinate defaults to 1, which keeps the plugin's own coordinate system; any
     * other number converts the plugin result to WGS84.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocation(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val isShowDetail = (params?.get("isShowDetail")?.asString ?: "0").equals("1")
        val coordinate = params?.get("coordinate")?.asInt ?: 1
        // An unattached Fragment, an ECWeexCardView whose context is not an Activity, and any
        // other owner type all give null and end in the error below.
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }
        if (activity == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        // A denied permission becomes an error inside concatMap, so it reaches the onError handler
        // below and is reported as the exception's toString text. AutoDispose disposes this
        // permission stream when the owner's lifecycle ends.
        RxPermissions(activity).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).concatMap { granted ->
                    if (granted)
                        Observable.just(0)
                    else
                        Observable.error<Int>(
                            Exception(AppContext.application.getString(R.string.ec_error_no_permission))
                        )
                }.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))).subscribe({
                    // Runs on the main thread after the grant; a null or JSON-null response and
                    // any failure both fall back to the system's last known location.
                    PluginRouter.getInstance().callByPath(AppContext.application, "baidumap.provider.location", HashMap(), object : ResponseCallback<JsonObject> {
                        override fun onResponse(response: JsonObject?) {
                            if (response === null || response.isJsonNull) {
                                getLastLocation(isShowDetail, coordinate, callback)
                            } else {
                                var longitude = response["longitude"].asDouble
                                var latitude = response["latitude"].asDouble
                                // Double.MIN_VALUE in either coordinate is treated as "no fix" and
                                // also triggers the fallback.
                                if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE)
                                    getLastLocation(isShowDetail, coordinate, callback)
                                else {
                                    if (coordinate != 1) {
                                        // 默认百度坐标转WGS84
                                        if (response.has("coordinate") && "gcj02" == response["coordinate"].asString) {
                                            val wgsLatLng = CoordinateConverter.gcj02ToWgs84(longitude, latitude)
                                            response.addProperty("longitude", wgsLatLng[0])
                                            response.addProperty("latitude", wgsLatLng[1])
                                        } else {
                                            val wgsLatLng = CoordinateConverter.bd09ToWgs84(longitude, latitude)
                                            response.addProperty("longitude", wgsLatLng[0])
                                            response.addProperty("latitude", wgsLatLng[1])
                                        }
                                        response.addProperty("coordinate", "wgs84")
                                    }
                                    // With coordinate 1 the plugin response is passed on
                                    // unchanged, including whatever coordinate tag it carried.
                                    callback?.invokeSuccess(response)
                                }
                            }
                        }

                        override fun onFailure(errorCode: Int, errorMsg: String?, response: JsonObject?) {
                            getLastLocation(isShowDetail, coordinate, callback)
                        }
                    })
                }, { t ->
                    callback?.invokeError(t.toString())
                })
    }

    // 通过系统 LocationManager 获取最后已知位置
    @SuppressLint("MissingPermission")
    fun getLastLocation(isShowDetail: Boolean, coordinate: Int, callback: ((JsonObject) -> Unit)?) {
        // Works from the system LocationManager alone, so it does not depend on the plugin. Here
        // coordinate 1 means the result is converted to GCJ-02, while in the plugin path
        // coordinate 1 keeps the plugin's own system. Errors are checked in order: no enabled
        // provider, then no cached location.
        val locationManager = AppContext.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria().apply {
            accuracy = Criteria.ACCURACY_COARSE
            isAltitudeRequired = false
            isBearingRequired = false
            isCostAllowed = true
            powerRequirement = Criteria.POWER_LOW
        }
        // enabledOnly=true limits the choice to enabled providers; a null or empty name means none
        // qualifies, reported as GPS not opened.
        val provider = locationManager.getBestProvider(criteria, true)
        if (provider.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_gps_not_open))
            return
        }
        // The best provider may have no cached fix, so the GPS and then the network caches are
        // tried; only cached positions are read and no new fix is requested.
        val location: Location? = locationManager.getLastKnownLocation(provider)
                ?: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_location_fail))
            return
        }
        val response = JsonObject()
        var longitude = location.longitude
        var latitude = location.latitude
        // Android Location values are WGS84. Coordinate 1 converts them with wgs84ToGcj02 and tags
        // the result "gcj02", while coordinate 2 keeps them and tags the result "wgs84".
        if (coordinate == 1) {
            val gcjLatLng = CoordinateConverter.wgs84ToGcj02(longitude, latitude)
            longitude = gcjLatLng[0]
            latitude = gcjLatLng[1]
            response.addProperty("coordinate", "gcj02")
        } else {
            response.addProperty("coordinate", "wgs84")
        }
        response.addProperty("longitude", longitude)
        response.addProperty("latitude", latitude)
        if (isShowDetail) {
            // The format argument puts latitude first, "latitude,longitude", and uses the values
            // after any GCJ-02 conversion.
            val baiduApi = AppContext.application.getString(com.quaralia.ec.R.string.ec_baidumap_url, "$latitude,$longitude")
            // A new Retrofit client is built on each call with only the RxJava2 call adapter
            // added, so the reply is read as a raw ResponseBody and parsed with Gson below.
            Retrofit.Builder().run {
                baseUrl("http://app.vendor.example/")
                addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                build().create(ApiService::class.java)
            }.downloadUrl(baiduApi)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ body: ResponseBody ->
                        try {
                            val json = Gson().fromJson(body.string(), JsonObject::class.java)
                            // Success needs a status of 0 and a non-null result, which is attached
                            // under "addressComponent" next to the coordinates; anything else
                            // returns the whole JSON text as the error.
                            if (json["status"] != null && json["status"].asInt == 0) {
                                val result = json["result"]
                                if (result == null || result.isJsonNull)
                                    callback?.invokeError(json.toString())
                                else {
                                    response.add("addressComponent", result)
                                    callback?.invokeSuccess(response)
                                }
                            } else
                                callback?.invokeError(json.toString())
                        } catch (e: Exception) {
                            // Covers body read failures, malformed JSON, a non-numeric status and
                            // an empty body (Gson returns null for it), each reported as the
                            // exception text.
                            callback?.invokeError(e.toString())
                        }
                    }, { t ->
                        callback?.invokeError(t.toString())
                    })
        } else {
            // Without isShowDetail the coordinates and their tag are returned at once, with no
            // network call.
            callback?.invokeSuccess(response)
        }
    }

    /**
     * Bridges LocationManager2's result callback to the bridge callback for startLocation; only
     * failures are forwarded, with errorMsg as the error text.
     */
    class LocationResultCallback(private val callback: ((JsonObject) -> Unit)?) : ResponseCallback<String> {

        override fun onResponse(response: String?) {

        }

        override fun onFailure(errorCode: Int, errorMsg: String?, response: JsonObject?) {
            callback?.invokeError(errorMsg)
        }
    }

    /**
     * After the appId and Activity checks and a permission grant, this may show a notice, then
     * resumes tracking and posts STARTING, and for ECWebFragment hosts may start GPS signal
     * monitoring. A grant ends in an empty result and a denial in a permission error.
     */
    override fun startTracking(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // An owner that is not an AppletHost gives a null appId and is rejected like an empty one.
        val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
        if (appId.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_app_id))
            return
        }
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }
        if (activity == null) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        RxPermissions(activity).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))).subscribe {
                    if (it) {
                        val provider = ServiceLocator.findService(ICommonInfoProvider::class.java)
                        // A missing provider or missing user info gives an empty user id, so the
                        // dialog key then starts with "_".
                        val user = provider?.userInfo?.optString("loginid") ?: ""
                        val preference = ConfigStore
                        // The flag is stored per user and applet: user "u1" with appId "a9" uses
                        // key "u1_a9_dialog_show". Only the "no longer remind" button stores "1",
                        // which hides the notice on later calls. The dialog does not block, so
                        // tracking continues below whichever button is pressed.
                        if (preference.getString("${user}_${appId}_dialog_show") != "1") {
                            MessageDialog(activity).run {
                                setMessage(AppContext.application.getString(R.string.ec_start_location_desc))
                                setPositiveButton(
                                    AppContext.application.getString(R.string.ec_confirm)) { dialog -> dialog.dismiss() }
                                setNegativeButton(
                                    AppContext.application.getString(R.string.ec_no_longer_remind)) { dialog ->
                                    preference.putString("${user}_${appId}_dialog_show", "1")
                                    dialog.dismiss()
                                }
                                show()
                            }

                        }

                        // Tracking resumes and STARTING is posted before the style check, which
                        // only decides whether the GPS signal is shown.
                        LocationManager2.resumeLocation(user, appId, params)
                        stateLiveData.postValue(LocationState.STARTING)
                        if (lifecycleOwner is ECWebFragment) {
                            val configBean = lifecycleOwner.viewModel.configLiveData.getValue()
                            when (configBean?.window?.navigationBarGPSStyle) {
                                "open" -> {

                                    // 根据 GPS 信号 强度 显示提示文本
                                    gpsSignalProvider?.startSignalStrength(params) {
                                        // A null payload, a missing GPSStrength, or any value
                                        // other than 0, 1 or 2 maps to OFF.
                                        val signalState = when (it?.get("GPSStrength")?.asInt) {
                                            0 -> SignalStrength.NO_SIGNAL
                                            1 -> SignalStrength.WEAK
                                            2 -> SignalStrength.STRONG
                                            else -> SignalStrength.OFF
                                        }
                                        // Each strength update is forwarded raw to the page as an
                                        // "onLocationChange" event and also updates the
                                        // navigation-bar indicator.
                                        lifecycleOwner.apiEventDelegator?.dispatchEvent("onLocationChange", it)
                                        lifecycleOwner.remindDelegator.updateGpsStrength(signalState)
                                    }
                                }
                                else -> {
                                    // Any style other than "open", including a missing config,
                                    // gives the same empty result as the fall-through path and
                                    // ends the handler.
                                    callback?.invokeEmptyResult()
                                    return@subscribe
                                }
                            }
                        }

                        callback?.invokeEmptyResult()
                    } else {
                        callback?.invokeError(AppContext.application.getString(R.string.ec_error_permission_not_granted))
                    }
                }
    }

    /**
     * Stops updates and posts STOPPING for any owner with an appId. Only ECWebFragment hosts with
     * GPS style "open" also cancel the signal monitor and reset the indicator to OFF. Each path
     * past the appId check ends in one empty result.
     */
    override fun stopTracking(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
        if (appId.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_app_id))
            return
        }
        val provider = ServiceLocator.findService(ICommonInfoProvider::class.java)
        // Derived the same way as in startTracking, so start and stop pass the same user id and
        // appId pair to LocationManager2.
        val user = provider?.userInfo?.optString("loginid") ?: ""
        // Updates stop and STOPPING is posted before the style check, so both happen for every
        // owner.
        LocationManager2.stopLocationUpdate(user, appId)
        stateLiveData.postValue(LocationState.STOPPING)
        if (lifecycleOwner is AppletHost && !lifecycleOwner.provideAppId().isNullOrEmpty() && lifecycleOwner is ECWebFragment) {
            val configBean = lifecycleOwner.viewModel.configLiveData.getValue()
            when (configBean?.window?.navigationBarGPSStyle) {
                "open" -> {
                    gpsSignalProvider?.cancelSignalStrength()
                    lifecycleOwner.remindDelegator.updateGpsStrength(SignalStrength.OFF)
                }
                else -> {
                    callback?.invokeEmptyResult()
                    return
                }
            }
        }
        callback?.invokeEmptyResult()
    }

    /**
     * Releases location for this user and applet. The callback is used only for the missing-appId
     * error, and success produces no callback.
     */
    override fun stopLocation(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
        if (appId.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_app_id))
            return
        }
        val provider = ServiceLocator.findService(ICommonInfoProvider::class.java)
        val user = provider?.userInfo?.optString("loginid") ?: ""
        LocationManager2.releaseLocation(user, appId)
    }

    /**
     * Uses the same appId and user derivation as the other applet methods. The callback goes to
     * LocationManager2 both as given and wrapped in LocationResultCallback.
     */
    override fun startLocation(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
        if (appId.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_app_id))
            return
        }
        val provider = ServiceLocator.findService(ICommonInfoProvider::class.java)
        val user = provider?.userInfo?.optString("loginid") ?: ""
        LocationManager2.startLocationUpdate(user, appId, callback, LocationResultCallback(callback))
    }
}
