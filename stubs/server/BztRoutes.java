/*
 * Part of the backend stand-in (see BackendServer): the work area's (bzt) own SMS calls under
 * business-rest-url + mcert/app/, on the Store's users and codes, the monitor page's cameras and the
 * pages of its web tabs.
 */
package server;

import com.google.gson.JsonObject;

import static server.AuthRoutes.first;
import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

final class BztRoutes {

    private BztRoutes() {
    }

    static void register() {
        // "1": the number is known and the SMS can go at once; an unknown account is refused
        route("mcert/app/common/checkneedvcode", c -> {
            Store.User u = Store.find(first(c, "phone", "mobile", "loginid"));
            return u == null || u.mobile.isEmpty() ? fail("用户不存在") : ok(of("isneedvcode", "1"));
        });
        // "0": no password yet, "2": too weak, must be changed, "1": fine (the home page sends 0 and 2 to set one)
        route("mcert/app/user/getpwdstatus", c -> AuthRoutes.withUser(c, u ->
                ok(of("pwdstatus", u.password.isEmpty() ? "0" : AuthRoutes.isWeak(u.password) ? "2" : "1"))));
        route("mcert/app/common/sendsmsvcodewithverifycode", BztRoutes::sendSms);
        // the secrecy notice: "1" when the user agreed to the current version
        route("mcert/app/user/checkagreement", c -> AuthRoutes.withUser(c, u -> ok(of("isagreed",
                Store.agreementVersion.equals(u.agreedVersion) ? "1" : "0", "infoversion", Store.agreementVersion))));
        // the monitor page's cameras of one section (biaoduanguid)
        route("mcert/app/monitor/getmonitorlist", c -> AuthRoutes.withUser(c, u -> ok(Store.monitors(u, c.param("biaoduanguid")))));
        for (String tab : TABS) route("h5/bzt/" + tab + ".html", c -> tabPage(tab, Store.user(c)));
    }

    /** The work area's web tabs (ejs_<tab>_tab_url, read by BztRegionFragment and its siblings). */
    private static final String[] TABS = {"region", "message", "mine", "service"};

    /** The app parameters with the addresses of the work area's web tabs, pages that tabPage serves. */
    static JsonObject withTabUrls(JsonObject params) {
        for (String tab : TABS) params.addProperty("ejs_" + tab + "_tab_url", BackendServer.base() + "h5/bzt/" + tab + ".html");
        return params;
    }

    /** A web tab's page on the Store's data: units, the user's messages (else the notices), the user, the applications. */
    private static BackendServer.Reply tabPage(String tab, Store.User u) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + tab + "</title></head><body>");
        synchronized (Store.class) {
            if (tab.equals("region")) Store.OUS.values().forEach(o -> html.append("<p>").append(o[0]).append("</p>"));
            if (tab.equals("message") && u != null) Store.MESSAGES.stream().filter(m -> m.userGuid.equals(u.guid) && !m.deleted)
                    .forEach(m -> html.append("<h2>").append(m.title).append("</h2><p>").append(m.content).append("</p>"));
            if (tab.equals("message") && u == null) Store.NOTICES.forEach(n -> html.append("<h2>").append(n.title).append("</h2><p>").append(n.content).append("</p>"));
            if (tab.equals("mine")) html.append("<p>").append(u == null ? "未登录" : u.name + " " + Store.mask(u.mobile)).append("</p>");
            if (tab.equals("service")) Store.APPS.values().forEach(a -> html.append("<p>").append(a.name).append("</p>"));
        }
        return new BackendServer.Reply(200, html.append("</body></html>").toString(), "text/html;charset=utf-8");
    }

    /** With a picture code id the picture code must match first; the code goes to the account's number. */
    private static Object sendSms(BackendServer.Call c) {
        String vcodeId = c.param("vcodeid");
        if (vcodeId != null && !vcodeId.isEmpty()) {
            synchronized (Store.class) {
                Store.Code code = Store.IMAGE_CODES.get(vcodeId);
                if (code == null || code.used || code.expires < Store.now() || !code.value.equals(c.param("verifyCode"))) return fail("图形验证码错误");
                code.used = true;
            }
        }
        Store.User u = Store.find(first(c, "mobile", "phone"));
        if (u == null || u.mobile.isEmpty()) return fail("手机号码不正确");
        Store.sendSms(u.mobile, c.param("vcodetype"));
        return ok(of("mobile", Store.mask(u.mobile)));
    }
}
