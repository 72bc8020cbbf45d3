/*
 * Keeps an in-memory list of conversation summaries built from two plugin calls and mirrors it
 * into MessageDao. The message-plugin path ("serverOperation") fills localMessages, and the
 * IM-plugin path ("localOperation") yields the list that updateMessageList stores in
 * serverMessages. messageList is always rebuilt as localMessages followed by serverMessages. The
 * load methods wrap callback-style plugin calls in RxJava Observables that block an io thread on a
 * CountDownLatch. The remaining methods send one plugin request each and, on success, patch the
 * cached beans and DAO rows before handing back messageList.
 */
package app.im.message

import android.text.TextUtils
import app.common.AppContext
import app.common.ConfigStore
import app.common.util.MessageTipUtil
import app.message.db.MessageDao
import app.platform.core.result.PluginResult
import app.core.callback.ResponseCallback
import com.quaralia.app.R
import com.quaralia.app.presenter.MainMessagePresenter
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import service.locator.ServiceLocator
import util.UserSession
import java.util.concurrent.CountDownLatch

/**
 * The default msgPluginName is "message" only when the provider reports that plugin enabled;
 * otherwise it is empty, and loadLastMessagesFromServer then skips the request.
 */
class MessageCache(
    val gson: Gson = Gson(),
    private val msgPluginName: String = if (ServiceLocator.getService(ICommonInfoProvider::class.java).pluginEnable("message")) "message" else ""
) {
    /**
     * A second lookup of the same provider used for the constructor default; login reads the
     * user's loginid from it.
     */
    private var commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * The same ArrayList instance is cleared and refilled by every rebuild, so a list that was
     * handed to a caller earlier changes under that caller's feet.
     */
    var messageList: ArrayList<BaseMessageBean> = ArrayList()
        private set
    /**
     * Holds the list produced by the IM plugin's local call, via updateMessageList, or type-1 rows
     * from the DAO; null means the user has neither IM auth.
     */
    private var serverMessages: ArrayList<BaseMessageBean>? = ArrayList()
    /**
     * Holds the beans parsed from the message plugin (emsgType 0) or type-0 DAO rows; set to null
     * when msgPluginName is empty.
     */
    private var localMessages: ArrayList<BaseMessageBean>? = ArrayList()
    var cacheEnabled: Boolean = false
        set(value) {
            field = value
        }
    /** 分页加载的当前页码，-1 时不分页*/
    var pageIndex: Int = -1

    /**
     * Volatile because it can be set from any thread and is read and cleared on the io thread
     * inside loadLocalMessages.
     */
    @Volatile
    var isReloadRequired = false

    /**
     * Runs both plugin loads in sequence, rebuilds messageList and persists both halves. The map
     * throws on failure, so the error reaches subscribers as onError.
     */
    fun loadMessages(): Observable<ArrayList<BaseMessageBean>> {
        return Observable.just(1).map { _ ->
            val result = PluginResult<ArrayList<BaseMessageBean>>()

            // The plugin calls are asynchronous. The latch holds this io thread until one of the
            // two callbacks counts down, and await has no timeout.
            val latch = CountDownLatch(1)

            loadAllMessages(object : ResponseCallback<ArrayList<BaseMessageBean>> {
                override fun onResponse(value: ArrayList<BaseMessageBean>?) {
                    result.data = value
                    latch.countDown()
                }

                override fun onFailure(code: Int, message: String?, e: JsonObject?) {
                    result.setError(code, message, e)
                    latch.countDown()
                }
            })

            // Both callbacks count down, so exactly one of data or error is filled once this
            // returns.
            latch.await()
            if (result.isSuccess) {
                result.data?.let {
                    updateMessageList(it)
                }

                // Saves the cached halves as they stand after updateMessageList, rather than
                // result.data itself.
                MessageDao.saveAll(serverMessages)
                MessageDao.saveAll(localMessages)
            } else {
                throw Exception(result.errorMessage)
            }
            messageList
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Only refreshes the message-plugin half. The callback also reassigns localMessages, while
     * serverMessages keeps whatever an earlier load left in it.
     */
    fun loadMergedMessages(): Observable<ArrayList<BaseMessageBean>> {
        return Observable.just(1).map { _ ->
            val result = PluginResult<ArrayList<BaseMessageBean>>()

            val latch = CountDownLatch(1)

            loadLastMessagesFromServer(object : ResponseCallback<ArrayList<BaseMessageBean>> {
                override fun onResponse(value: ArrayList<BaseMessageBean>?) {
                    result.data = value
                    latch.countDown()
                }

                override fun onFailure(code: Int, message: String?, e: JsonObject?) {
                    result.setError(code, message, e)
                    latch.countDown()
                }
            })

            latch.await()
            if (result.isSuccess) {
                // Only the freshly fetched rows are written here; serverMessages is not saved
                // again.
                MessageDao.saveAll(result.data)
                // Rebuild order matters for display: message-plugin entries first, then IM
                // entries.
                messageList?.clear()
                localMessages?.let {
                    messageList?.addAll(it)
                }
                serverMessages?.let {
                    messageList?.addAll(it)
                }
            } else {
                throw Exception(result.errorMessage)
            }

            messageList
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Loads only the IM-plugin half. Unlike the other loads, it can replace the whole DAO table
     * instead of merging into it.
     */
    fun loadLocalMessages(): Observable<ArrayList<BaseMessageBean>> {
        return Observable.just(1).map { _ ->
            val result = PluginResult<ArrayList<BaseMessageBean>>()

            val latch = CountDownLatch(1)

            loadLastMessagesLocally(object : ResponseCallback<ArrayList<BaseMessageBean>> {
                override fun onResponse(value: ArrayList<BaseMessageBean>?) {
                    result.data = value
                    latch.countDown()
                }

                override fun onFailure(code: Int, message: String?, e: JsonObject?) {
                    result.setError(code, message, e)
                    latch.countDown()
                }
            })

            latch.await()
            if (result.isSuccess) {
                // The flag is cleared before the write, so a request raised during the write is
                // kept for the next call instead of being lost.
                if (isReloadRequired) {
                    isReloadRequired = false
                    MessageDao.replaceAll(result.data)
                } else {
                    MessageDao.saveAll(result.data)
                }

                result.data?.let {
                    updateMessageList(it)
                }
            } else {
                throw Exception(result.errorMessage)
            }
            messageList
        }.subscribeOn(Schedulers.io())
    }

    /**
     * An empty result leaves serverMessages untouched but still rebuilds messageList, so a null or
     * empty fetch never wipes the cached IM half.
     */
    private fun updateMessageList(result: ArrayList<BaseMessageBean>) {
        if (result.size != 0) {
            serverMessages = if (cacheEnabled) {
                // With caching on, the cached size (null counts as 0) decides between reloading
                // type-1 rows from the DAO and taking the new result.
                if ((serverMessages?.size ?: 0) <= 50 && (serverMessages?.size ?: 0) - result.size > 150) {
                    MessageDao.queryByType(1)
                } else {
                    result
                }
            } else {
                result
            }
        }
        // The rebuild runs even when result was empty, so messageList always reflects the current
        // localMessages and serverMessages.
        messageList?.clear()
        localMessages?.let {
            messageList?.addAll(it)
        }
        serverMessages?.let {
            messageList?.addAll(it)
        }
    }

    /**
     * Relays both outcomes unchanged to a target that may be null, in which case the outcome is
     * dropped.
     */
    private class ForwardingCallback(private val callback: ResponseCallback<ArrayList<BaseMessageBean>>?) : ResponseCallback<ArrayList<BaseMessageBean>> {
        override fun onResponse(value: ArrayList<BaseMessageBean>?) {
            callback?.onResponse(value)
        }

        override fun onFailure(code: Int, message: String?, e: JsonObject?) {
            callback?.onFailure(code, message, e)
        }
    }

    /**
     * Without an IM plugin name, the callback gets onResponse(null) and no request is sent.
     */
    fun login(force: Boolean, callback: ResponseCallback<JsonObject>?) {
        val rongyName = UserSession.getInstance().imPluginName

        if (!TextUtils.isEmpty(rongyName)) {
            val map = HashMap<String, String>(2)
            map["method"] = "login"

            // 检查是否需要强制重新登录
            if (force || TextUtils.isEmpty(ConfigStore.getString("IM_" + commonInfoProvider.userInfo.optString("loginid")))) {
                // Credentials go into the request only when force is set or no "IM_"+loginid value
                // is stored. Otherwise the request carries just the method name.
                map["loginid"] = commonInfoProvider.userInfo.optString("loginid")
                map["password"] = ConfigStore.getString("password_" + commonInfoProvider.userInfo.optString("loginid"))
            }

            PluginRouter.getInstance().callWithMap(
                AppContext.application,
                rongyName,
                "provider",
                "serverOperation",
                map,
                callback
            )
        } else {
            // Reports success with null, so callers cannot tell "no IM plugin" from an empty login
            // response.
            callback?.onResponse(null)
        }
    }

    /**
     * Chains the two loads: the local load starts only after the server load succeeds, and a
     * server failure skips it. Only the local load's list reaches the callback.
     */
    private fun loadAllMessages(callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        loadLastMessagesFromServer(object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(value: ArrayList<BaseMessageBean>?) {
                // The server load's value is dropped here; it survives only through its side
                // effect on localMessages.
                loadLastMessagesLocally(ForwardingCallback(callback))
            }

            override fun onFailure(code: Int, message: String?, e: JsonObject?) {
                callback?.onFailure(code, message, e)
            }
        })
    }

    // 加载服务器端的最后一条消息
    private fun loadLastMessagesFromServer(callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        // An empty plugin name counts as "no message plugin": localMessages becomes null and the
        // caller gets a null list.
        if (!TextUtils.isEmpty(msgPluginName)) {
            val map = HashMap<String, String>(1)
            map["method"] = "getLastMsg"
            PluginRouter.getInstance().callWithMap(
                AppContext.application,
                msgPluginName,
                "provider",
                "serverOperation",
                map,
                object : ResponseCallback<JsonObject> {
                    override fun onResponse(value: JsonObject?) {
                        // Values in these maps are Gson's untyped objects (JSON numbers arrive as
                        // Double), so each field is read through parseInt or toString. Missing
                        // keys become "".
                        val infoArray = value?.getAsJsonArray("infolist")
                        val list: ArrayList<Map<String, Any>> = gson.fromJson(
                            infoArray,
                            object : TypeToken<ArrayList<Map<String, Any>>>() {}.type
                        )

                        val messageList = ArrayList<BaseMessageBean>()

                        for (map in list) {
                            val baseMessageBean = BaseMessageBean()

                            // Marks every entry parsed here as type 0, the type that
                            // observeMessagesByType reads back into localMessages.
                            baseMessageBean.emsgType = 0
                            // True only when "istop" is present and parseInt, given 0 as its
                            // second argument, returns 1.
                            baseMessageBean.isTop =
                                map.containsKey("istop") && MessageTipUtil.parseInt(
                                    map["istop"], 0
                                ) == 1

                            // Inverted flag: "isenable" parsed to 0 means blocked. Given 1 as the
                            // second argument, an entry whose parse falls back stays unblocked.
                            baseMessageBean.isBlocked =
                                map.containsKey("isenable") && MessageTipUtil.parseInt(
                                    map["isenable"], 1
                                ) == 0
                            baseMessageBean.msgId =
                                if (map.containsKey("messageguid")) map["messageguid"].toString() else ""
                            val messagePushInfo: Map<String, Any> =
                                MainMessagePresenter.MessageDataUtil.getField<Map<String, Any>>(map, "pushinfo")!!
                            baseMessageBean.msgTitle =
                                if (messagePushInfo.containsKey("title")) messagePushInfo["title"].toString() else ""
                            baseMessageBean.msgContent =
                                if (messagePushInfo.containsKey("content")) messagePushInfo["content"].toString() else ""
                            baseMessageBean.iconUrl =
                                if (messagePushInfo.containsKey("icon")) messagePushInfo["icon"].toString() else ""
                            baseMessageBean.msgDateTime =
                                if (map.containsKey("sendtime")) map["sendtime"].toString() else ""
                            // A raw value of 3.0 yields "3". An absent key yields "", not "0".
                            baseMessageBean.tips =
                                if (map.containsKey("tips")) MessageTipUtil.parseInt(map["tips"], 0)
                                    .toString().toString() else ""
                            baseMessageBean.status =
                                if (map.containsKey("status")) MessageTipUtil.parseInt(map["status"], 0)
                                    .toString() else ""
                            baseMessageBean.fromUsername =
                                if (map.containsKey("fromusername")) map["fromusername"].toString() else ""
                            baseMessageBean.moduleguid =
                                if (map.containsKey("moduleguid")) map["moduleguid"].toString() else ""
                            baseMessageBean.typeId =
                                if (map.containsKey("typeid")) map["typeid"].toString() else ""
                            baseMessageBean.typeName =
                                if (map.containsKey("typename")) map["typename"].toString() else ""

                            messageList.add(baseMessageBean)
                        }

                        // Assigned before the callback fires, so callers such as
                        // loadMergedMessages see the new localMessages when onResponse runs.
                        localMessages = messageList
                        callback?.onResponse(messageList)
                    }

                    override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
                        callback?.onFailure(code, errorMessage, e)
                    }
                })
        } else {
            // Clearing the cached half keeps later rebuilds from showing entries of a plugin that
            // is not enabled.
            localMessages = null
            callback?.onResponse(null)
        }
    }

    // 通过IM插件的本地接口加载最后一条消息
    fun loadLastMessagesLocally(callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        // Requires either IM auth flag. Without one, serverMessages is nulled and the caller gets
        // a null list.
        if (UserSession.getInstance().isCCIMAuth || UserSession.getInstance().isRongYAuth) {
            val map = HashMap<String, String>(1)
            map["method"] = "getLastMsg"

            val pageSize = MessageTipUtil.parseInt(
                AppContext.application.getString(R.string.rongy_msg_pagesize)
            )
            // Paging applies only under RongY auth with a positive configured page size and
            // pageIndex set. For example, pageIndex 3 and pageSize 20 send loadcount "60" with
            // timestamp "0". pageIndex 0 sends loadcount "0".
            if (UserSession.getInstance().isRongYAuth && pageSize > 0 && pageIndex != -1) {
                //分页加载
                map["loadcount"] = (pageIndex * pageSize).toString()
                map["timestamp"] = "0"
            }
            PluginRouter.getInstance().callWithMap(
                AppContext.application,
                UserSession.getInstance().imPluginName,
                "provider",
                "localOperation",
                map,
                object : ResponseCallback<JsonObject> {
                    override fun onResponse(value: JsonObject?) {
                        // Any response without an "infolist" array, including null, is reported as
                        // success with a null list.
                        if (value != null && value.get("infolist") is JsonArray) {
                            val infoArray =
                                value.getAsJsonArray("infolist")
                            val list: ArrayList<BaseMessageBean> = gson.fromJson(
                                infoArray,
                                object : TypeToken<ArrayList<BaseMessageBean>>() {}.type
                            )
                            callback?.onResponse(list)
                        } else {
                            callback?.onResponse(null)
                        }
                    }

                    override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
                        callback?.onFailure(code, errorMessage, e)
                    }
                })
        } else {
            // Dropping the IM half here mirrors what loadLastMessagesFromServer does for its half.
            serverMessages = null
            callback?.onResponse(null)
        }
    }

    /**
     * Deletes one recent conversation through the IM plugin, keyed by msgId and msgType.
     */
    fun deleteRecentMessage(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val deleteMap = HashMap<String, String>(3)
        deleteMap["method"] = "deleteRecent"
        deleteMap["sequenceid"] = message.msgId
        deleteMap["usertype"] = message.msgType

        PluginRouter.getInstance().callWithMap(
            AppContext.application,
            UserSession.getInstance().imPluginName,
            "provider",
            "localOperation",
            deleteMap,
            object : ResponseCallback<JsonObject> {
                override fun onResponse(value: JsonObject?) {
                    // remove relies on BaseMessageBean equality. The bean is taken out of
                    // messageList and serverMessages, the half that holds IM entries.
                    messageList?.remove(message)
                    serverMessages?.remove(message)
                    MessageDao.deleteById(message.msgId)
                    callback?.onResponse(messageList)
                }

                override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
                    callback?.onFailure(code, errorMessage, e)
                }
            })
    }

    /**
     * Deletes by typeId through the message plugin's path-style route rather than the IM plugin.
     */
    fun deleteMessageByType(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val deleteMap = HashMap<String, String>(2)
        deleteMap["method"] = "deleteMsgByTypeId"
        deleteMap["typeid"] = message.typeId

        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "message.provider.serverOperation",
            deleteMap,
            object : ResponseCallback<JsonObject> {
                override fun onResponse(value: JsonObject?) {
                    // Removal targets localMessages, the half filled from the message plugin. The
                    // DAO delete is keyed by typeId rather than msgId.
                    messageList?.remove(message)
                    localMessages?.remove(message)
                    MessageDao.deleteById(message.typeId)
                    callback?.onResponse(messageList)
                }

                override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
                    callback?.onFailure(code, errorMessage, e)
                }
            })
    }

    /**
     * Reads from the DAO only, with no plugin call. It replaces the matching cached halves and
     * rebuilds messageList.
     */
    fun observeMessagesByType(type: Int): Observable<ArrayList<BaseMessageBean>> {
        return Observable.just(1).map { _ ->
            messageList?.clear()

            // Type 0 refreshes localMessages and type 1 refreshes serverMessages. Any other value
            // loads both, type 0 first, matching the usual rebuild order.
            when (type) {
                0 -> {
                    localMessages = MessageDao.queryByType(type)
                    localMessages?.let {
                        messageList?.addAll(it)
                    }
                }
                1 -> {
                    serverMessages = MessageDao.queryByType(type)
                    serverMessages?.let {
                        messageList?.addAll(it)
                    }
                }
                else -> {
                    localMessages = MessageDao.queryByType(0)
                    serverMessages = MessageDao.queryByType(1)

                    localMessages?.let {
                        messageList?.addAll(it)
                    }
                    serverMessages?.let {
                        messageList?.addAll(it)
                    }
                }
            }
            messageList
        }.subscribeOn(Schedulers.io())
    }

    /**
     * When multi-device login is disabled, no request is made and the callback is never invoked.
     */
    fun queryPcLoginState(callback: ResponseCallback<JsonObject>?) {
        if (UserSession.getInstance().enableMulti()) {
            val map = HashMap<String, String>(1)
            map["method"] = "getPCLoginState"
            PluginRouter.getInstance().callWithMap(
                AppContext.application,
                UserSession.getInstance().imPluginName,
                "provider",
                "serverOperation",
                map,
                callback
            )
        }
    }

    /**
     * Asks the IM plugin to ignore one message. The cache is patched in IgnoreMsgCallback only
     * after the plugin confirms.
     */
    fun ignoreMessage(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val map = HashMap<String, String>(3)
        map["method"] = "ignoreMsg"
        map["sequenceid"] = message.msgId
        map["usertype"] = message.msgType

        PluginRouter.getInstance().callWithMap(
            AppContext.application,
            UserSession.getInstance().imPluginName,
            "provider",
            "localOperation",
            map,
            IgnoreMsgCallback(message, callback, this)
        )
    }

    /**
     * Receives the owning cache explicitly so it can return the current messageList after the
     * update.
     */
    private class IgnoreMsgCallback(
        private val message: BaseMessageBean,
        private val ignoreCallback: ResponseCallback<ArrayList<BaseMessageBean>>?,
        private val messageCache: MessageCache
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(value: JsonObject?) {
            // The bean is changed in place. The returned list shows the change only where it holds
            // this same instance. parseInt("0", 0) stores tips 0 in the DAO.
            message.tips = "0"
            MessageDao.updateTips(message.msgId, MessageTipUtil.parseInt(message.tips, 0))
            ignoreCallback?.onResponse(messageCache.messageList)
        }

        override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
            ignoreCallback?.onFailure(code, errorMessage, e)
        }
    }

    /**
     * The new state is computed before the call. If isTop changes between the call and its reply,
     * the reply still applies this precomputed value.
     */
    fun setMessageTop(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val newTop = !message.isTop
        val setTopMap = HashMap<String, String>(4)
        setTopMap["method"] = "setMsgTop"
        setTopMap["sequenceid"] = message.msgId
        setTopMap["usertype"] = message.msgType
        setTopMap["state"] = if (newTop) "1" else "0"

        PluginRouter.getInstance().callWithMap(
            AppContext.application,
            UserSession.getInstance().imPluginName,
            "provider",
            "localOperation",
            setTopMap,
            SetTopCallback(message, newTop, callback, this)
        )
    }

    /**
     * On success, applies the precomputed top state to the bean and the msgId-keyed DAO row, then
     * returns messageList.
     */
    private class SetTopCallback(
        private val message: BaseMessageBean,
        private val newTop: Boolean,
        private val setTopCallback: ResponseCallback<ArrayList<BaseMessageBean>>?,
        private val messageCache: MessageCache
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(value: JsonObject?) {
            message.isTop = newTop
            MessageDao.updateTop(message.msgId, if (message.isTop) "1" else "0")
            setTopCallback?.onResponse(messageCache.messageList)
        }

        override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
            setTopCallback?.onFailure(code, errorMessage, e)
        }
    }

    /**
     * Toggles no-disturb per typeId through the message plugin.
     */
    fun setMessageNoDisturb(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val newBlocked = !message.isBlocked
        val setNoDisturbMap = HashMap<String, String>(3)
        setNoDisturbMap["method"] = "setMsgNoDisturb"
        setNoDisturbMap["typeid"] = message.typeId
        // isnodisturb is the reverse of newBlocked. For example, an unblocked bean sends "0", and
        // on success the DAO row for its typeId gets "1".
        setNoDisturbMap["isnodisturb"] = if (newBlocked) "0" else "1"

        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "message.provider.serverOperation",
            setNoDisturbMap,
            SetNoDisturbCallback(message, newBlocked, callback, this)
        )
    }

    /**
     * On success, stores the new blocked state in the bean and the typeId-keyed DAO row, then
     * returns messageList.
     */
    private class SetNoDisturbCallback(
        private val message: BaseMessageBean,
        private val newBlocked: Boolean,
        private val setNoDisturbCallback: ResponseCallback<ArrayList<BaseMessageBean>>?,
        private val messageCache: MessageCache
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(value: JsonObject?) {
            message.isBlocked = newBlocked
            MessageDao.updateBlocked(message.typeId, if (message.isBlocked) "1" else "0")
            setNoDisturbCallback?.onResponse(messageCache.messageList)
        }

        override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
            setNoDisturbCallback?.onFailure(code, errorMessage, e)
        }
    }

    /**
     * Same toggle as setMessageTop, but keyed by typeId and sent to the message plugin with the
     * "istop" parameter.
     */
    fun setMessageTopByType(message: BaseMessageBean, callback: ResponseCallback<ArrayList<BaseMessageBean>>?) {
        val newTop = !message.isTop
        val setTopByTypeMap = HashMap<String, String>(3)
        setTopByTypeMap["method"] = "setMsgTop"
        setTopByTypeMap["typeid"] = message.typeId
        setTopByTypeMap["istop"] = if (newTop) "1" else "0"

        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "message.provider.serverOperation",
            setTopByTypeMap,
            SetTopByTypeCallback(message, newTop, callback, this)
        )
    }

    /**
     * Unlike SetTopCallback, it updates the DAO row keyed by typeId rather than msgId.
     */
    private class SetTopByTypeCallback(
        private val message: BaseMessageBean,
        private val newTop: Boolean,
        private val setTopCallback: ResponseCallback<ArrayList<BaseMessageBean>>?,
        private val messageCache: MessageCache
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(value: JsonObject?) {
            message.isTop = newTop
            MessageDao.updateTop(message.typeId, if (message.isTop) "1" else "0")
            setTopCallback?.onResponse(messageCache.messageList)
        }

        override fun onFailure(code: Int, errorMessage: String?, e: JsonObject?) {
            setTopCallback?.onFailure(code, errorMessage, e)
        }
    }
}
