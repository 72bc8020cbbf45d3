/*
 * Part of the backend stand-in (see BackendServer): the work area's (bzt) own SMS calls under
 * business-rest-url + mcert/app/, on the Store's users and codes, and the monitor page's cameras.
 */
package server;

import static server.AuthRoutes.first;
import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

final class BztJobRoutes {

    private BztJobRoutes() {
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
        route("mcert/app/common/sendsmsvcodewithverifycode", BztJobRoutes::sendSms);
        // the secrecy notice: "1" when the user agreed to the current version
        route("mcert/app/user/checkagreement", c -> AuthRoutes.withUser(c, u -> ok(of("isagreed",
                PortalRoutes.AGREEMENT_VERSION.equals(u.agreedVersion) ? "1" : "0", "infoversion", PortalRoutes.AGREEMENT_VERSION))));
        // the monitor page's cameras of one section (biaoduanguid)
        route("mcert/app/monitor/getmonitorlist", c -> AuthRoutes.withUser(c, u -> ok(Store.monitors(u, c.param("biaoduanguid")))));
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
