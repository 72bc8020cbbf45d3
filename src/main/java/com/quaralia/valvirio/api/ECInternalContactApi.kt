/*
 * Handles contact-directory actions requested by web pages. Each method reads optional string
 * params, where a missing or JSON null value becomes an empty string, and then opens a native page
 * through PageRouter, places a phone call or opens an IM chat. The router and calling methods
 * report success right after they start. The three IM methods instead give the callback to an
 * adapter, which reports success or the error message when IMChatHelper responds. Every method is
 * open, so a subclass can override a single action.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.app.v820.main.contact.bean.OuClickBean
import com.quaralia.pagerouter.core.PageRouter
import com.google.gson.JsonObject
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.bridge.api.BridgeApi
import app.common.AppContext.application
import com.mobile.im.util.IMCallUtil
import com.mobile.workplatform.util.IMChatHelper
import app.util2.LifecycleContexts

/**
 * 组织架构通讯录相关需要实现的接口
 */
open class ECInternalContactApi : BridgeApi {

    // 【跳转组织】
    open fun jumpConstruct(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val ouGuid = params?.get("ouguid")?.takeIf { !it.isJsonNull }?.asString ?: ""
        val ouName = params?.get("ouname")?.takeIf { !it.isJsonNull }?.asString ?: ""
        val dimensionGuid = params?.get("dimensiongguid")?.takeIf { !it.isJsonNull }?.asString ?: ""
        val title = params?.get("title")?.takeIf { !it.isJsonNull }?.asString ?: ""
        // The breadcrumb holds two non-clickable entries: first the root, labelled with the title
        // and with an empty ouGuid, then the target unit. For example, title "Org" and ouname
        // "Sales" give [Org, Sales].
        val clickList = arrayListOf<OuClickBean>()
        val orgBean = OuClickBean().apply {
            isEnableClick = false
            this.ouName = title
            this.ouGuid = ""
            this.dimensionguid = dimensionGuid
        }
        clickList.add(orgBean)
        val ouBean = OuClickBean().apply {
            isEnableClick = false
            this.ouName = ouName
            this.ouGuid = ouGuid
            this.dimensionguid = dimensionGuid
        }
        clickList.add(ouBean)
        // The target page title is the unit name, not the title param; navigation uses the owner's
        // activity when one is found, otherwise the application context.
        PageRouter.getsInstance().build("/activity/nextDepartmentActivity")
            .withParcelableArrayList("mClickList", clickList)
            .withString("ouGuid", ouGuid)
            .withString("dimensionguid", dimensionGuid)
            .withString("title", ouName)
            .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
            .navigation(LifecycleContexts.findActivity(lifecycleOwner) ?: application)
        callback?.invokeSuccess(null)
    }

    // 【直接拨号】
    open fun clickCall(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val phone = params?.get("mobile")?.takeIf { !it.isJsonNull }?.asString ?: ""
        // A number containing "*" is treated as masked and reported as an error instead of dialed;
        // an empty number is not rejected here and still goes to IMCallUtil.
        if (phone.contains("*")) {
            callback?.invokeError(application.getString(R.string.personal_phone))
        } else {
            IMCallUtil.call(LifecycleContexts.findContext(lifecycleOwner), phone)
            callback?.invokeSuccess(null)
        }
    }


    // 【我的群组】
    open fun jumpMyGroups(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // Unlike jumpConstruct and manageMyGroup, this navigates without passing a context from
        // the owner.
        PageRouter.getsInstance().build("/activity/contactMyGroupActivity")
            .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
            .navigation()
        callback?.invokeSuccess(null)
    }

    // 【联系人详情】
    open fun jumpDetail(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val userGuid = params?.get("userguid")?.takeIf { !it.isJsonNull }?.asString ?: ""
        // A missing userguid is sent as an empty string; the detail page receives it unchanged.
        PageRouter.getsInstance().build("/activity/contactPeopleDetailActivity")
            .withString("userguid", userGuid)
            .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
            .navigation()
        callback?.invokeSuccess(null)
    }

    // 【管理我的群组】
    open fun manageMyGroup(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        PageRouter.getsInstance().build("/activity/contactGroupManagementActivity")
            .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
            .navigation(LifecycleContexts.findContext(lifecycleOwner))
        callback?.invokeSuccess(null)
    }

    // 【跳转我的聊天群组】
    open fun jumpMyChatGroups(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // Nothing is reported here; the callback fires only when IMChatHelper answers through the
        // adapter.
        val contactConsultCallback = ContactGroupsCallback(callback)
        IMChatHelper.openContact(contactConsultCallback)
    }


    // 【跳转搜索页】
    open fun jumpSearch(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // The extras are fixed: fromSearchPage is false and TAG is -1, whatever the params hold.
        PageRouter.getsInstance().build("/activity/search")
            .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
            .withBoolean("fromSearchPage", false)
            .withInt("TAG", -1)
            .navigation()
        callback?.invokeSuccess(null)
    }

    // 【打开IM联系人会话】
    open fun clickMsg(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // Missing sequenceid or name become empty strings and are still passed to openChatting.
        val sequenceId = params?.get("sequenceid")?.takeIf { !it.isJsonNull }?.asString ?: ""
        val name = params?.get("name")?.takeIf { !it.isJsonNull }?.asString ?: ""
        IMChatHelper.openChatting(
            LifecycleContexts.findContext(lifecycleOwner),
            sequenceId,
            name,
            ContactMessageCallback(callback)
        )
    }

    // 【我的电脑】
    open fun jumpMyComputer(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val contactComputerCallback = ContactComputerCallback(callback)
        // Takes no params; the outcome reaches the page only through ContactComputerCallback.
        IMChatHelper.openChattingAsCustomer(
            LifecycleContexts.findContext(lifecycleOwner),
            contactComputerCallback
        )
    }
}
