/*
 * Fills a map supplied by the caller with 29 fragment routes, each keyed by "/fragment/<name>" and
 * paired with a RouteMeta built as RouteType.FRAGMENT in group "fragment". It has the same shape
 * as the activity registry and differs only in the type tag, the group string and the path prefix.
 * Because of that prefix, names repeated from the activity table, such as "contact", "mainstatus"
 * and "chooseperson", produce different keys and can share one map.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import java.util.Map;

import app.contact.group.management.ContactMineGroupCommonFragment;
import app.contact.menu.ContactMenuFragment;
import app.contact.menu.address.AddressBookFragment;
import app.contact.common.fragment.CommonContactFragment;
import pages.modules.app.v820.main.contact.people.detail.PersonWorkDetailFragment;
import pages.modules.app.v820.main.contact.people.info.PersonalInfoFragment;
import app.message.im.MessageImFragment;
import app.message.notice.MessageNoticeFragment;
import app.message.fragment.SeparateMessageFragment;
import app.message.im2.RefactorMsgImFragment;
import pages.modules.app.v820.main.refactor.notice.RefactorMsgNoticeFragment;
import app.usercenter.UserCenterFragment;
import app.contact.fragment.ChatDeviceFragment;
import app.contact.fragment.ChatGroupListFragment;
import app.contact.fragment.ContactFragment;
import app.contact.fragment.GroupFragment;
import app.contact.fragment.MainContactFragment;
import app.message.home.MainMessageFragment;
import app.contact.fragment.MainSettingFragment;
import app.contact.fragment.MessageHistoryTypeFragment;
import app.contact.fragment.NoDataFragment;
import app.contact.fragment.OfflineChatGroupFragment;
import app.contact.fragment.OfflineContactTabFragment;
import app.widget.chooseperson.fragment.ChooseChatGroupFragment;
import app.widget.chooseperson.fragment.ChooseGroupFragment;
import app.widget.chooseperson.fragment.ChooseMainFragment;
import app.widget.chooseperson.fragment.ChoosePersonFragment;
import pages.modules.app.widget.sendto.SendToMainFragment;
import app.home.portal.ui.PortalFragment;

/**
 * Has no fields; its whole effect is the puts made by its one override.
 */
public class PageRouter_Group_valvirio_fragment implements IRouteGroup {

    /**
     * Each put replaces any value already under that path in atlas. A null atlas throws on the
     * first put, before any entry is written.
     */
    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        // The route name "m820contact" leads to ContactMenuFragment, so the key cannot be worked
        // out from the class name.
        atlas.put("/fragment/m820contact", RouteMeta.build(RouteType.FRAGMENT, ContactMenuFragment.class, "/fragment/m820contact", "fragment"));
        // "newContactFragment" resolves to AddressBookFragment, not to a class with a matching
        // name.
        atlas.put("/fragment/newContactFragment", RouteMeta.build(RouteType.FRAGMENT, AddressBookFragment.class, "/fragment/newContactFragment", "fragment"));
        atlas.put("/fragment/commonContactFragment", RouteMeta.build(RouteType.FRAGMENT, CommonContactFragment.class, "/fragment/commonContactFragment", "fragment"));
        atlas.put("/fragment/contactMineGroupCommonFragment", RouteMeta.build(RouteType.FRAGMENT, ContactMineGroupCommonFragment.class, "/fragment/contactMineGroupCommonFragment", "fragment"));
        atlas.put("/fragment/personWorkDetailFragment", RouteMeta.build(RouteType.FRAGMENT, PersonWorkDetailFragment.class, "/fragment/personWorkDetailFragment", "fragment"));
        atlas.put("/fragment/personalInfoFragment", RouteMeta.build(RouteType.FRAGMENT, PersonalInfoFragment.class, "/fragment/personalInfoFragment", "fragment"));
        atlas.put("/fragment/chatdevice", RouteMeta.build(RouteType.FRAGMENT, ChatDeviceFragment.class, "/fragment/chatdevice", "fragment"));
        atlas.put("/fragment/chatgrouplist", RouteMeta.build(RouteType.FRAGMENT, ChatGroupListFragment.class, "/fragment/chatgrouplist", "fragment"));
        atlas.put("/fragment/contact", RouteMeta.build(RouteType.FRAGMENT, ContactFragment.class, "/fragment/contact", "fragment"));
        atlas.put("/fragment/group", RouteMeta.build(RouteType.FRAGMENT, GroupFragment.class, "/fragment/group", "fragment"));
        atlas.put("/fragment/maincontact", RouteMeta.build(RouteType.FRAGMENT, MainContactFragment.class, "/fragment/maincontact", "fragment"));
        atlas.put("/fragment/mainmessage", RouteMeta.build(RouteType.FRAGMENT, MainMessageFragment.class, "/fragment/mainmessage", "fragment"));
        // Although named like the activity route "/activity/mainstatus", this key resolves to
        // NoDataFragment. A caller asking for "/fragment/mainstatus" gets that class.
        atlas.put("/fragment/mainstatus", RouteMeta.build(RouteType.FRAGMENT, NoDataFragment.class, "/fragment/mainstatus", "fragment"));
        // The trailing "2" is part of the key. "/fragment/messagehistory" has no entry here, and
        // "/activity/messagehistory" is a separate activity route.
        atlas.put("/fragment/messagehistory2", RouteMeta.build(RouteType.FRAGMENT, MessageHistoryTypeFragment.class, "/fragment/messagehistory2", "fragment"));
        atlas.put("/fragment/offlinechatgroup", RouteMeta.build(RouteType.FRAGMENT, OfflineChatGroupFragment.class, "/fragment/offlinechatgroup", "fragment"));
        atlas.put("/fragment/offlinecontacttab", RouteMeta.build(RouteType.FRAGMENT, OfflineContactTabFragment.class, "/fragment/offlinecontacttab", "fragment"));
        atlas.put("/fragment/choosechatgroup", RouteMeta.build(RouteType.FRAGMENT, ChooseChatGroupFragment.class, "/fragment/choosechatgroup", "fragment"));
        atlas.put("/fragment/choosegroup", RouteMeta.build(RouteType.FRAGMENT, ChooseGroupFragment.class, "/fragment/choosegroup", "fragment"));
        atlas.put("/fragment/choosemain", RouteMeta.build(RouteType.FRAGMENT, ChooseMainFragment.class, "/fragment/choosemain", "fragment"));
        atlas.put("/fragment/chooseperson", RouteMeta.build(RouteType.FRAGMENT, ChoosePersonFragment.class, "/fragment/chooseperson", "fragment"));
        atlas.put("/fragment/sendtomain", RouteMeta.build(RouteType.FRAGMENT, SendToMainFragment.class, "/fragment/sendtomain", "fragment"));
        // "msg_notice" and "msg_im" point at MessageNoticeFragment and MessageImFragment. The
        // "refactor_msg_..." keys further down point at other classes, so switching a caller
        // between them means changing the path it passes.
        atlas.put("/fragment/msg_notice", RouteMeta.build(RouteType.FRAGMENT, MessageNoticeFragment.class, "/fragment/msg_notice", "fragment"));
        atlas.put("/fragment/msg_im", RouteMeta.build(RouteType.FRAGMENT, MessageImFragment.class, "/fragment/msg_im", "fragment"));
        atlas.put("/fragment/usercenter", RouteMeta.build(RouteType.FRAGMENT, UserCenterFragment.class, "/fragment/usercenter", "fragment"));
        // Separate from "/fragment/msg_im": this key is bound to RefactorMsgImFragment, and each
        // string reaches only its own class.
        atlas.put("/fragment/refactor_msg_im", RouteMeta.build(RouteType.FRAGMENT, RefactorMsgImFragment.class, "/fragment/refactor_msg_im", "fragment"));
        atlas.put("/fragment/separateMessage", RouteMeta.build(RouteType.FRAGMENT, SeparateMessageFragment.class, "/fragment/separateMessage", "fragment"));
        atlas.put("/fragment/refactor_msg_notice", RouteMeta.build(RouteType.FRAGMENT, RefactorMsgNoticeFragment.class, "/fragment/refactor_msg_notice", "fragment"));
        atlas.put("/fragment/mainsetting", RouteMeta.build(RouteType.FRAGMENT, MainSettingFragment.class, "/fragment/mainsetting", "fragment"));
        // "mainmodule" resolves to PortalFragment. As the last put, it replaces any value left
        // under this key in atlas before the call.
        atlas.put("/fragment/mainmodule", RouteMeta.build(RouteType.FRAGMENT, PortalFragment.class, "/fragment/mainmodule", "fragment"));
    }
}
