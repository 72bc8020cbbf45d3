/*
 * Fills a map supplied by the caller with 60 activity routes, each keyed by a path of the form
 * "/activity/<name>". For each screen, loadInto builds one RouteMeta tagged RouteType.ACTIVITY.
 * That RouteMeta holds the target class, the same path string used as its key, and the group name
 * "activity". The class keeps no state of its own; its only effect is on the map passed in, so the
 * caller owns that map and chooses when loadInto runs. An entry can be read back from the map only
 * by its exact path string.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.app.v820.main.bind_phone.BindPhoneActivity;
import com.quaralia.app.v820.main.bind_phone.CheckPwdActivity;
import com.quaralia.app.v820.main.contact.group.my_common_contacts.ContactMyGroupDisplayActivity;
import com.quaralia.app.v820.main.contact.group.my_group.ContactMyGroupActivity;
import com.quaralia.app.v820.main.contact.group.my_group_chat.ContactMyChatGroupActivity;
import com.quaralia.app.v820.main.contact.group.my_group_management.ContactGroupManagementActivity;
import com.quaralia.app.v820.main.contact.organizational.NextDepartmentActivity;
import com.quaralia.app.v820.main.contact.personnel_details.ContactPeopleDetailActivity;
import com.quaralia.app.v820.main.set_password.SetPasswordActivity;
import com.quaralia.app.v820.main.usercenter.SystemSettingActivity;
import com.quaralia.app.v820.main.usercenter.setting.login_setting.LoginSettingActivity;
import com.quaralia.app.v820.openbox.guide.GuideActivity;
import com.quaralia.app.v820.openbox.privacy_auth.AccessPermissionsActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChangeEnvironmentActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.ChatGroupActivity;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.app.view.ContactActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.EditCardActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.view.FrogetPwdInputActivity;
import com.quaralia.app.view.InitStatusActivity;
import com.quaralia.app.view.IntroActivity;
import com.quaralia.app.view.LoginAccountActivity;
import com.quaralia.app.view.LoginDeviceCheckActivity;
import com.quaralia.app.view.LoginDeviceCodeActivity;
import com.quaralia.app.view.LoginPasswordActivity;
import com.quaralia.app.view.LoginSetNewPwdActivity;
import com.quaralia.app.view.LoginSmsInputActivity;
import com.quaralia.app.view.LoginSmsTipActivity;
import com.quaralia.app.view.LoginSmsValidateActivity;
import com.quaralia.app.view.LoginWaysTipActivity;
import com.quaralia.app.view.MainStatusActivity;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.app.view.OtherSettingActivity;
import com.quaralia.app.view.PersonalInfoActivity;
import com.quaralia.app.view.PersonalInfoEditActivity;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.app.view.SecurityCreateGestureActivity;
import com.quaralia.app.view.SecurityGestureLoginActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChooseOrderActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonSearchActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.valvirio.features.auth.view.AuthActivity;
import com.quaralia.valvirio.features.login.view.WplPublicLoginActivity;
import com.quaralia.valvirio.features.main.WplMainActivity;
import com.quaralia.valvirio.features.notice.view.WplNoticeMultipleActivity;
import com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity;
import com.quaralia.valvirio.features.proxy.WplProxyFragementRouterActivity;
import com.quaralia.valvirio.features.setting.view.WplLanguageSettingActivity;

import java.util.Map;

/**
 * Implements IRouteGroup with a single override and declares no fields, so every instance behaves
 * the same, and each call writes the same 60 entries again.
 */
public class PageRouter_Group_valvirio_activity implements IRouteGroup {

    /**
     * Entries go in with Map.put, which replaces any value already stored under the same key. A
     * path already present in atlas therefore ends up pointing at the class given here, and a
     * later put in this method would win over an earlier one with the same path. Nothing is
     * returned or removed. A null atlas throws NullPointerException on the first put, before any
     * entry is written.
     */
    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        // Each call passes the path twice: once as the map key and once as the third argument to
        // RouteMeta.build. Keeping the two strings identical means the metadata stored under
        // "/activity/contactMyGroupDisplayActivity" was built with that same path and
        // ContactMyGroupDisplayActivity.class, and the group "activity" is the same string that
        // PageRouter_Root_workarea uses as a key for its activity group list.
        atlas.put("/activity/contactMyGroupDisplayActivity", RouteMeta.build(RouteType.ACTIVITY, ContactMyGroupDisplayActivity.class, "/activity/contactMyGroupDisplayActivity", "activity"));
        atlas.put("/activity/contactMyGroupActivity", RouteMeta.build(RouteType.ACTIVITY, ContactMyGroupActivity.class, "/activity/contactMyGroupActivity", "activity"));
        atlas.put("/activity/contactMyChatGroupActivity", RouteMeta.build(RouteType.ACTIVITY, ContactMyChatGroupActivity.class, "/activity/contactMyChatGroupActivity", "activity"));
        atlas.put("/activity/contactGroupManagementActivity", RouteMeta.build(RouteType.ACTIVITY, ContactGroupManagementActivity.class, "/activity/contactGroupManagementActivity", "activity"));
        atlas.put("/activity/nextDepartmentActivity", RouteMeta.build(RouteType.ACTIVITY, NextDepartmentActivity.class, "/activity/nextDepartmentActivity", "activity"));
        atlas.put("/activity/contactPeopleDetailActivity", RouteMeta.build(RouteType.ACTIVITY, ContactPeopleDetailActivity.class, "/activity/contactPeopleDetailActivity", "activity"));
        atlas.put("/activity/loginSettingActivity", RouteMeta.build(RouteType.ACTIVITY, LoginSettingActivity.class, "/activity/loginSettingActivity", "activity"));
        atlas.put("/activity/guideActivity", RouteMeta.build(RouteType.ACTIVITY, GuideActivity.class, "/activity/guideActivity", "activity"));
        atlas.put("/activity/accessPermissionsActivity", RouteMeta.build(RouteType.ACTIVITY, AccessPermissionsActivity.class, "/activity/accessPermissionsActivity", "activity"));
        atlas.put("/activity/aboutActivity", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/activity/aboutActivity", "activity"));
        // From here the route names switch from the class name with a lower-case first letter to
        // short lower-case words, so "changepwd" stands for ChangePwdActivity. A path therefore
        // cannot be worked out from a class name and has to be copied from this table.
        atlas.put("/activity/changepwd", RouteMeta.build(RouteType.ACTIVITY, ChangePwdActivity.class, "/activity/changepwd", "activity"));
        atlas.put("/activity/chatgroup", RouteMeta.build(RouteType.ACTIVITY, ChatGroupActivity.class, "/activity/chatgroup", "activity"));
        // Callers must pass the path as spelled here, "commingcallsetting". It is not derived from
        // the class name ComingCallSettingActivity, so a key built from the class name would find
        // no entry.
        atlas.put("/activity/commingcallsetting", RouteMeta.build(RouteType.ACTIVITY, ComingCallSettingActivity.class, "/activity/commingcallsetting", "activity"));
        // The fragment registry also holds "/fragment/contact". The two keys differ in their
        // prefix, so both entries exist side by side in one map.
        atlas.put("/activity/contact", RouteMeta.build(RouteType.ACTIVITY, ContactActivity.class, "/activity/contact", "activity"));
        // Unlike its neighbours, this name starts with a capital letter. Under the equals-based
        // key comparison described by the Map contract, "/activity/contactDetailActivity" would be
        // a different key and would not match this entry.
        atlas.put("/activity/ContactDetailActivity", RouteMeta.build(RouteType.ACTIVITY, ContactDetailActivity.class, "/activity/ContactDetailActivity", "activity"));
        atlas.put("/activity/download", RouteMeta.build(RouteType.ACTIVITY, DownloadActivity.class, "/activity/download", "activity"));
        atlas.put("/activity/editcard", RouteMeta.build(RouteType.ACTIVITY, EditCardActivity.class, "/activity/editcard", "activity"));
        atlas.put("/activity/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/activity/feedback", "activity"));
        atlas.put("/activity/filemanage", RouteMeta.build(RouteType.ACTIVITY, FileManageActivity.class, "/activity/filemanage", "activity"));
        atlas.put("/activity/filemanagersearch", RouteMeta.build(RouteType.ACTIVITY, FileManageSearchActivity.class, "/activity/filemanagersearch", "activity"));
        atlas.put("/activity/initstatus", RouteMeta.build(RouteType.ACTIVITY, InitStatusActivity.class, "/activity/initstatus", "activity"));
        atlas.put("/activity/intro", RouteMeta.build(RouteType.ACTIVITY, IntroActivity.class, "/activity/intro", "activity"));
        // All nine paths from here on that begin "/activity/login" are separate keys. A map lookup
        // matches whole strings only, so the shared prefix alone reaches none of them.
        atlas.put("/activity/loginaccount", RouteMeta.build(RouteType.ACTIVITY, LoginAccountActivity.class, "/activity/loginaccount", "activity"));
        atlas.put("/activity/logindevicecheck", RouteMeta.build(RouteType.ACTIVITY, LoginDeviceCheckActivity.class, "/activity/logindevicecheck", "activity"));
        atlas.put("/activity/logindevicecode", RouteMeta.build(RouteType.ACTIVITY, LoginDeviceCodeActivity.class, "/activity/logindevicecode", "activity"));
        atlas.put("/activity/loginpassword", RouteMeta.build(RouteType.ACTIVITY, LoginPasswordActivity.class, "/activity/loginpassword", "activity"));
        atlas.put("/activity/loginsetnewpwd", RouteMeta.build(RouteType.ACTIVITY, LoginSetNewPwdActivity.class, "/activity/loginsetnewpwd", "activity"));
        atlas.put("/activity/loginsmsinput", RouteMeta.build(RouteType.ACTIVITY, LoginSmsInputActivity.class, "/activity/loginsmsinput", "activity"));
        atlas.put("/activity/loginsmstip", RouteMeta.build(RouteType.ACTIVITY, LoginSmsTipActivity.class, "/activity/loginsmstip", "activity"));
        atlas.put("/activity/loginsmsvalidate", RouteMeta.build(RouteType.ACTIVITY, LoginSmsValidateActivity.class, "/activity/loginsmsvalidate", "activity"));
        atlas.put("/activity/loginwaystip", RouteMeta.build(RouteType.ACTIVITY, LoginWaysTipActivity.class, "/activity/loginwaystip", "activity"));
        // The same name appears as "/fragment/mainstatus" in the fragment registry, where it
        // points at NoDataFragment. Here it points at MainStatusActivity, and the two prefixes
        // keep the keys distinct.
        atlas.put("/activity/mainstatus", RouteMeta.build(RouteType.ACTIVITY, MainStatusActivity.class, "/activity/mainstatus", "activity"));
        atlas.put("/activity/messagehistory", RouteMeta.build(RouteType.ACTIVITY, MessageHistoryActivity.class, "/activity/messagehistory", "activity"));
        atlas.put("/activity/messageset", RouteMeta.build(RouteType.ACTIVITY, MessageSetActivity.class, "/activity/messageset", "activity"));
        // This path uses an underscore and a shorter word than its class,
        // NotificationSettingActivity, which is one more case where the table is the only source
        // for the key.
        atlas.put("/activity/notice_setting", RouteMeta.build(RouteType.ACTIVITY, NotificationSettingActivity.class, "/activity/notice_setting", "activity"));
        atlas.put("/activity/othersetting", RouteMeta.build(RouteType.ACTIVITY, OtherSettingActivity.class, "/activity/othersetting", "activity"));
        atlas.put("/activity/personalinfo", RouteMeta.build(RouteType.ACTIVITY, PersonalInfoActivity.class, "/activity/personalinfo", "activity"));
        atlas.put("/activity/personalinfoedit", RouteMeta.build(RouteType.ACTIVITY, PersonalInfoEditActivity.class, "/activity/personalinfoedit", "activity"));
        atlas.put("/activity/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/activity/search", "activity"));
        atlas.put("/activity/securityCreateGestureActivity", RouteMeta.build(RouteType.ACTIVITY, SecurityCreateGestureActivity.class, "/activity/securityCreateGestureActivity", "activity"));
        atlas.put("/activity/securityGestureLoginActivity", RouteMeta.build(RouteType.ACTIVITY, SecurityGestureLoginActivity.class, "/activity/securityGestureLoginActivity", "activity"));
        atlas.put("/activity/securitysetting", RouteMeta.build(RouteType.ACTIVITY, SecuritySettingActivity.class, "/activity/securitysetting", "activity"));
        // Among the three "/activity/choose..." routes, "chooseperson" also exists under
        // "/fragment/chooseperson" with ChoosePersonFragment. Which class a caller gets depends
        // only on the prefix it passes.
        atlas.put("/activity/chooseorder", RouteMeta.build(RouteType.ACTIVITY, ChooseOrderActivity.class, "/activity/chooseorder", "activity"));
        atlas.put("/activity/chooseperson", RouteMeta.build(RouteType.ACTIVITY, ChoosePersonActivity.class, "/activity/chooseperson", "activity"));
        atlas.put("/activity/choosepersonsearch", RouteMeta.build(RouteType.ACTIVITY, ChoosePersonSearchActivity.class, "/activity/choosepersonsearch", "activity"));
        atlas.put("/activity/sendto", RouteMeta.build(RouteType.ACTIVITY, SendToActivity.class, "/activity/sendto", "activity"));
        // These four routes go back to names that copy the class name with a lower-case first
        // letter, like the first ten entries.
        atlas.put("/activity/setPasswordActivity", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/activity/setPasswordActivity", "activity"));
        atlas.put("/activity/systemsetting", RouteMeta.build(RouteType.ACTIVITY, SystemSettingActivity.class, "/activity/systemsetting", "activity"));
        atlas.put("/activity/bindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/activity/bindPhoneActivity", "activity"));
        atlas.put("/activity/checkPwdActivity", RouteMeta.build(RouteType.ACTIVITY, CheckPwdActivity.class, "/activity/checkPwdActivity", "activity"));
        atlas.put("/activity/previewfile", RouteMeta.build(RouteType.ACTIVITY, PreviewFileActivity.class, "/activity/previewfile", "activity"));
        // "changeenv" is a shortened name for ChangeEnvironmentActivity.
        atlas.put("/activity/changeenv", RouteMeta.build(RouteType.ACTIVITY, ChangeEnvironmentActivity.class, "/activity/changeenv", "activity"));
        // The key is spelled "forgetpwdinput" while the class is FrogetPwdInputActivity. Callers
        // must use the path as written here, not a name taken from the class.
        atlas.put("/activity/forgetpwdinput", RouteMeta.build(RouteType.ACTIVITY, FrogetPwdInputActivity.class, "/activity/forgetpwdinput", "activity"));
        // The entries from here down point at classes in the valvirio feature packages rather
        // than com.quaralia.app. They still share the "/activity/" prefix and the "activity" group,
        // so their paths must not repeat any path above.
        atlas.put("/activity/mainActivity", RouteMeta.build(RouteType.ACTIVITY, WplMainActivity.class, "/activity/mainActivity", "activity"));
        // "publiclogin" does not begin with "login", so it sits apart from the login paths above,
        // and a prefix match on those paths would not include it.
        atlas.put("/activity/publiclogin", RouteMeta.build(RouteType.ACTIVITY, WplPublicLoginActivity.class, "/activity/publiclogin", "activity"));
        atlas.put("/activity/languages", RouteMeta.build(RouteType.ACTIVITY, WplLanguageSettingActivity.class, "/activity/languages", "activity"));
        atlas.put("/activity/auth", RouteMeta.build(RouteType.ACTIVITY, AuthActivity.class, "/activity/auth", "activity"));
        atlas.put("/activity/multiplenotice", RouteMeta.build(RouteType.ACTIVITY, WplNoticeMultipleActivity.class, "/activity/multiplenotice", "activity"));
        atlas.put("/activity/singlenotice", RouteMeta.build(RouteType.ACTIVITY, WplNoticeSingleActivity.class, "/activity/singlenotice", "activity"));
        // Registered as RouteType.ACTIVITY with group "activity", even though "fragment" appears
        // in its path and class name. The fragment registry's entries, by contrast, all use
        // RouteType.FRAGMENT under "/fragment/".
        atlas.put("/activity/proxyfragment", RouteMeta.build(RouteType.ACTIVITY, WplProxyFragementRouterActivity.class, "/activity/proxyfragment", "activity"));
    }
}
