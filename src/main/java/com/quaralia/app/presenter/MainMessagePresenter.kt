/*
 * Keeps the merged message list loaded from MessageCache and hands it to the message tab's child
 * lists. updateTipMsg loads it on an io thread, stores it in messages on the main thread and gives
 * notices (emsgType 0) to MessageNoticeFragment and IM messages (emsgType 1) to MessageImFragment
 * as maps. Most events simply run that load again. The stored list also serves menu actions, the
 * notice type list and the tip total, so these reflect the last successful load. Subscriptions are
 * collected and disposed in onDestroy.
 */
package com.quaralia.app.presenter

import android.util.Pair
import app.core.callback.ResponseCallback
import app.event.MessageEvent
import app.im.message.MessageCache
import app.message.home.MainMessageFragment
import app.message.im.MessageImFragment
import app.message.notice.MessageNoticeFragment
import com.google.gson.JsonObject
import com.quaralia.app.impl.IMainMessage
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.plugin.router.PluginRouter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lib.frame.widget.page.control.PageControl

/**
 * Presenter of the message tab (MainMessageFragment): the last messages of each kind from the
 * message plugin (notices, emsgType 0) and the IM service (emsgType 1), handed to the child list
 * of that kind as maps; a row opens its type's history, its menu marks read, tops or deletes.
 */
class MainMessagePresenter(val control: PageControl, val view: MainMessageFragment) : IMainMessage.IPresenter {

    val cache = MessageCache()
    private val disposables = CompositeDisposable()
    /**
     * Empty until the first load ends, so before that getMessageTypes is empty and no row can be
     * matched to a message.
     */
    var messages: List<BaseMessageBean> = emptyList()

    object MessageDataUtil {
        /** the value of key in map as T, or null when it is missing or of another type */
        @Suppress("UNCHECKED_CAST")
        fun <T> getField(map: Map<String, Any>?, key: String): T? = map?.get(key) as? T
    }

    override fun start() = updateTipMsg()

    override fun onDestroy() = disposables.dispose()

    override fun dealReceivedMessage(messageEvent: MessageEvent) = updateTipMsg()

    override fun updateTipMsg() {
        // Each call adds another subscription; a failed load shows its error message as a toast.
        disposables.add(cache.loadMergedMessages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }, { control.toast(it.message) }))
    }

    override fun updateIMMsg() = updateTipMsg()

    private fun show(list: List<BaseMessageBean>) {
        messages = list
        // Only child fragments currently held by the fragment manager receive the lists.
        for (child in view.childFragmentManager.fragments) {
            when (child) {
                is MessageNoticeFragment -> child.setMessageList(list.filter { it.emsgType == 0 }.map { item(it) })
                is MessageImFragment -> child.updateMessageList(list.filter { it.emsgType == 1 }.map { item(it) })
            }
        }
    }

    /**
     * "messageguid" is the key bean uses to find the message behind a row.
     */
    private fun item(m: BaseMessageBean): Map<String, Any> = mapOf(
        "messageguid" to m.msgId, "title" to m.msgTitle, "content" to m.msgContent, "sendtime" to m.msgDateTime,
        "typeid" to m.typeId, "typename" to m.typeName, "tips" to m.tips, "istop" to m.isTop
    )

    /**
     * Null when the row's message is not in the last loaded list.
     */
    private fun bean(item: Map<String, Any?>) = messages.firstOrNull { it.msgId == item["messageguid"] }

    /**
     * Notices with type ids A, B, A give (0, name of A) and (1, name of B); the first value is a
     * position, not a type id.
     */
    override fun getMessageTypes(): List<Pair<Int, String>> =
        messages.filter { it.emsgType == 0 }.distinctBy { it.typeId }.mapIndexed { i, m -> Pair(i, m.typeName) }

    /**
     * typeIndex must be below the number of notice types, or the list lookup throws.
     */
    override fun getTypePair(typeIndex: Int): Pair<Int, String> = getMessageTypes()[typeIndex]

    /**
     * Tips that are not integers count as 0: "3", "x" and "2" give 5.
     */
    override fun getTips(): Int = messages.sumOf { it.tips.toIntOrNull() ?: 0 }

    override fun onClickMenu(params: Map<String, Any>, position: Int) {
        val m = bean(params) ?: return
        val done = object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(value: ArrayList<BaseMessageBean>?) = updateTipMsg()
            override fun onFailure(code: Int, message: String?, e: JsonObject?) = control.toast(message)
        }
        val im = m.emsgType == 1
        // 0 marks read, 1 tops and 2 deletes; IM messages are handled one by one in the cache,
        // notices by their type, and other positions do nothing.
        when (position) {
            // Notices are marked read through the message plugin for their whole type id, with
            // status "1", then the list is reloaded.
            0 -> if (im) cache.ignoreMessage(m, done) else PluginRouter.getInstance().callByPath(control.context, "message.provider.serverOperation",
                mapOf("method" to "setStatusByMessageguid", "typeid" to m.typeId, "status" to "1"), object : ResponseCallback<JsonObject> {
                    override fun onResponse(value: JsonObject?) = updateTipMsg()
                    override fun onFailure(code: Int, message: String?, e: JsonObject?) = control.toast(message)
                })
            1 -> if (im) cache.setMessageTop(m, done) else cache.setMessageTopByType(m, done)
            2 -> if (im) cache.deleteRecentMessage(m, done) else cache.deleteMessageByType(m, done)
        }
    }

    override fun onClickMessageItem(messageItemBean: Map<String, Any>) {
        // Opens the history of the row's type, titled with its type name; a missing key passes
        // null.
        PageRouter.getsInstance().build("/activity/messagehistory").withString("typeid", messageItemBean["typeid"]?.toString())
            .withString("title", messageItemBean["typename"]?.toString()).navigation(control.context)
    }

    override fun onLongClickMessageItem(messageItemBean: Map<String, Any>) {}

    override fun updateHeadPhoto(isDefault: Boolean) {}

    override fun getPCStatus() {}

    override fun onImAuthChange() = updateTipMsg()

    override fun loginIM() = cache.login(true, null)

    override fun validateIm() = updateIMMsg()

    override fun updateAppQuickStart() {}
}
