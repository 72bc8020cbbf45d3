/*
 * Serves a JavaScript bridge that lets web pages save, list, check and delete the current user's
 * collection records, and post a login id as an event. callMethod maps a method name to one of the
 * handler functions. It converts the org.json parameters to a Gson JsonObject and wraps the bridge
 * callback so that each reply goes back as a JSONObject. The collection handlers look up the
 * common-info provider on the calling thread, then read the user guid and call CollectionDao on a
 * new thread, so their callbacks fire from that thread. getToken stays on the calling thread and
 * only posts an EventBus message.
 */
package com.quaralia.workarea.bzt.ecapi

import android.text.TextUtils
import com.quaralia.baidumap.R
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import core.frame.app.store.collection.bean.CollectionBean
import core.frame.app.store.collection.dao.CollectionDao
import app.bridge.api.BridgeApi
import app.jsbridge2.JsCallbacks
import app.event.MessageEvent
import platform.module.web.bridge.JsBridgeRequest
import com.platform.core.util.common.DateUtil
import service.locator.ServiceLocator
import app.util2.LifecycleContexts
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import app.host.HostActivity

/**
 * Has no instance fields; each handler works only on its arguments and locals, so overlapping
 * calls share no state here.
 */
class TBEJSApi : BridgeApi,IBridgeImpl {

    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "tbejsapi"
    }

    /**
     * 保存收藏信息
     */
    fun saveCollections(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        // Gson fills the bean from the whole parameter object, but type, msgGuid and title are
        // then set explicitly so a missing key gives an empty string rather than the null Gson
        // leaves.
        val bean = Gson().fromJson(params.toString(),CollectionBean::class.java)
        bean.type = params?.get("type")?.asString ?: ""
        bean.msgGuid = params?.get("msgGuid")?.asString ?: ""
        bean.title = params?.get("title")?.asString ?: ""
        // The provider is resolved before the thread starts; the user guid itself is read inside
        // the thread at save time.
        val commonInfo = ServiceLocator.getService(ICommonInfoProvider::class.java)
        // Database work runs on a fresh thread, so the result callback is invoked from that
        // thread, not the caller's.
        Thread{
            val genusGuid = commonInfo.getUserInfo().optString("userguid")
            val createTime = DateUtil.getCurrentTime()
            bean.createTime = createTime
            bean.userGuid = genusGuid
            val effect = CollectionDao.saveCollection(bean.toRecord())
            // Any result above -1 counts as success, so a save that reports 0 affected rows still
            // returns an empty success result.
            if(effect > -1){
                resultCallback?.let { JsCallbacks.invokeEmptyResult(it) }
            }else{
                // The failure text comes from a string resource, resolved through the context
                // found for the host.
                resultCallback?.let {
                    JsCallbacks.invokeError(it, LifecycleContexts
                        .findContext(activity!!)
                        .getString(R.string.toast_operation_fail))
                }
            }
        }.start()
    }
    /**
     * 删除指定的收藏
     */
    fun delCollection(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        // A missing msgGuid becomes an empty string and is still passed to the delete.
        val msgGuid = params?.get("msgGuid")?.asString ?: ""
        val commonInfo = ServiceLocator.getService(ICommonInfoProvider::class.java)
        Thread{
            val genusGuid = commonInfo.getUserInfo().optString("userguid")
            val effect = CollectionDao.deleteCollection(genusGuid,msgGuid)
            // Unlike save, deletion needs at least one affected row, so deleting a msgGuid the
            // user never collected reports failure.
            if(effect > 0){
                resultCallback?.let { JsCallbacks.invokeEmptyResult(it) }
            }else{
                resultCallback?.let {
                    JsCallbacks.invokeError(it, LifecycleContexts
                        .findContext(activity!!)
                        .getString(R.string.toast_operation_fail))
                }
            }
        }.start()
    }
    /**
     * 删除全部的收藏
     */
    fun delAllCollections(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        val commonInfo = ServiceLocator.getService(ICommonInfoProvider::class.java)
        Thread{
            val genusGuid = commonInfo.getUserInfo().optString("userguid")
            val effect = CollectionDao.deleteAll(genusGuid)
            // Clearing a user who has no collections deletes 0 rows and is therefore reported as a
            // failure.
            if(effect > 0){
                resultCallback?.let { JsCallbacks.invokeEmptyResult(it) }
            }else{
                resultCallback?.let {
                    JsCallbacks.invokeError(it, LifecycleContexts
                        .findContext(activity!!)
                        .getString(R.string.toast_operation_fail))
                }
            }
        }.start()
    }

    /**
     * 通过事件发送登录账号
     */
    fun getToken(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        // A missing or empty loginId skips the event and answers with an error.
        val loginId =params?.get("loginId")?.asString ?: ""
        if(!TextUtils.isEmpty(loginId)){
            // The posted event carries a map with the single key "loginid"; the page gets an empty
            // success right after posting, whatever the subscribers do with it.
            val event = MessageEvent(130001)
            val map = HashMap<String,Any>()
            map["loginid"] = loginId
            event.data = map
            EventBus.getDefault().post(event)
            resultCallback?.let { JsCallbacks.invokeEmptyResult(it) }
        }else{
            resultCallback?.let { JsCallbacks.invokeError(it, LifecycleContexts
                .findContext(activity!!)
                .getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.bzt_failed_to_get_dognum)) }
        }
    }

    /**
     * 获取收藏信息
     */
    fun getCollections(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        // Absent paging keys default to 20 items and index 1, so an empty parameter object
        // requests the first page of 20.
        val pageSize = params?.get("pageSize")?.asInt ?: 20
        val pageIndex = params?.get("pageIndex")?.asInt ?: 1
        val commonInfo = ServiceLocator.getService(ICommonInfoProvider::class.java)
        Thread{
            val userGuid = commonInfo.getUserInfo().optString("userguid")
             val list = CollectionDao.getCollections(userGuid ?:"",pageSize,pageIndex)
            val json = JsonObject()
            try{
                // The list is stored as one string property, so the page receives collectionInfo
                // as text, for example {"collectionInfo":"[...]"}, and must parse it itself.
                json.addProperty("collectionInfo",list.toString())
                resultCallback?.let { JsCallbacks.invokeSuccess(it, json) }
            }catch(e:JSONException){
               e.printStackTrace()
                resultCallback?.let { JsCallbacks.invokeError(it, e.message!!) }
            }
        }.start()
    }


    /**
     * 根据消息id判断该消息是否收藏
     */
    fun isCollection(activity: HostActivity?, params: JsonObject?, resultCallback: ((JsonObject?) -> Unit)?) {
        val msgGuid = params?.get("msgGuid")?.asString ?: ""
        val commonInfo = ServiceLocator.getService(ICommonInfoProvider::class.java)
        Thread{
            val userGuid = commonInfo.getUserInfo().optString("userguid")
            val isCollection = CollectionDao.isCollection(userGuid ?:"",msgGuid)
            val json = JsonObject()
            // The boolean is sent as a number: 1 when collected, 0 otherwise.
            json.addProperty("isCollection",if(isCollection) 1 else 0)
            resultCallback?.let { JsCallbacks.invokeSuccess(it, json) }
        }.start()
    }
    /**
     * These six names match the six branches of callMethod; a name listed here without a matching
     * branch would get no reply.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf<String>().apply {
            add("getToken")
            add("getCollections")
            add("saveCollections")
            add("delCollection")
            add("delAllCollections")
            add("isCollection")
        }
    }

    override fun callMethod(
        method: String?,
        callPage: JsBridgeRequest?,
        webView: EJSWebView?,
        params: JSONObject?,
        callback: Callback?
    ) {
        // Without page control or its fragment the call returns early and the callback is never
        // invoked, so the page gets no answer.
        val activity = callPage?.getPageControl() ?: return
        val host = activity.fragment ?: return
        // An unrecognised method name matches no branch and likewise leaves the callback uncalled.
        when (method) {
            "getToken" -> {
                // Every branch follows the same pattern: the params are converted to Gson form,
                // and the handler's JsonObject result is converted back to JSONObject before it
                // reaches the bridge callback.
                getToken(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
            "getCollections" -> {
                getCollections(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
            "saveCollections" -> {
                saveCollections(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
            "delCollection" -> {
                delCollection(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
            "delAllCollections" -> {
                delAllCollections(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
            "isCollection" -> {
                isCollection(
                    host,
                    params?.toJsonObject()
                ) { obj -> callback?.apply(obj?.toJSONObject()) }
            }
        }
    }
}
