/*
 * Part of the backend stand-in (see BackendServer): sign-in and account endpoints — OAuth tokens
 * (issue, refresh, revoke, auth codes), password and SMS-code login, SMS codes, password changes,
 * trusted devices, gesture passwords, identities and organisations.
 */
package server;

import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class AuthRoutes {

    private AuthRoutes() {
    }

    /** The server's SM2 key: passwords may come encrypted to it ("encryptSM2", C1C3C2). */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final BigInteger SM2_PRIVATE = new BigInteger(1, Store.RANDOM.generateSeed(32)).mod(SM2.getN());
    /**
     * The platform's default key, whose public half the app ships (its sm2_public_key string): the
     * app encrypts to it until getappparams has handed out the server's own key.
     */
    static final BigInteger DEFAULT_SM2_PRIVATE = new BigInteger("a71a98f4b00e5387ed8ec585b31072f0dc31106bc13a58ab25f5f5717d4fc858", 16);
    /** Uncompressed public key, hex: what the app's "sm2-public-key" setting would carry. */
    static final String SM2_PUBLIC_HEX = Hex.toHexString(SM2.getG().multiply(SM2_PRIVATE).normalize().getEncoded(false));

    /** The app's OAuth client, as getappparams hands it out. */
    static final String CLIENT_ID = "valvirio";
    static final String CLIENT_SECRET = "local-client-secret";

    /** Failed password attempts per user; five in a row lock the account for a while. */
    private static final Map<String, int[]> FAILURES = new LinkedHashMap<>();
    private static final Map<String, Long> LOCKED_UNTIL = new LinkedHashMap<>();

    static void register() {
        route("rest/oauth2/token", AuthRoutes::token);
        route("frame/mobileappclient/mobilelogin", AuthRoutes::passwordLogin);
        route("mobilelogin/smslogin", AuthRoutes::smsLogin);
        route("face/facelogin", AuthRoutes::faceLogin);
        route("refreshtoken", AuthRoutes::refresh);
        route("rest/oauth2/revoke", AuthRoutes::revoke);
        route("rest/oauth2/cancelauthorize", AuthRoutes::revoke);
        route("rest/oauth2/authcode", AuthRoutes::authCode);
        route("rest/oauth2/authorize", c -> "GET".equals(c.method) ? authorizePage(c) : authCode(c));
        route("common/getUserAuthCode", AuthRoutes::authCode);
        route("frame/getuserauthcode", AuthRoutes::authCode);
        route("frame/getUserAuthCode", AuthRoutes::authCode);
        route("common/getUserAuthToken", AuthRoutes::authToken);
        route("login/oauth2login", AuthRoutes::loginPage);

        route("oauth2mem/getloginparams", c -> ok(of("sm2publickey", SM2_PUBLIC_HEX, "smslogin", "1",
                "facelogin", "1", "registerenable", "0", "codelength", 6, "smsexpire", Store.SMS_TTL)));
        route("oauth2mem/getmobile", AuthRoutes::getMobile);
        route("oauth2mem/sendmemmessagecode", AuthRoutes::sendSms);
        route("mobilelogin/getsmscode", AuthRoutes::sendSms);
        route("sendsmsvcode", AuthRoutes::sendSms);
        route("sendsmsvcodewithverifycode", AuthRoutes::sendSmsWithImageCode);
        route("personal_sendshellsmsverifycode_mobile_v8", AuthRoutes::sendSms);
        route("personal_sendshellsmsverifycode_id_v8", AuthRoutes::sendSms);
        route("oauth2mem/checkmemmessagecode", AuthRoutes::checkSms);
        route("mobilelogin/verifysmscode", AuthRoutes::checkSms);
        route("common/checkvcode", AuthRoutes::checkSms);
        route("personal_checkshellsmsverifycode_v8", AuthRoutes::checkSms);
        route("genverifycode", AuthRoutes::imageCode);
        route("checkneedvcode", AuthRoutes::needImageCode);
        route("operationratelimit/validate", AuthRoutes::rateLimit);

        route("oauth2mem/updateuserpassword", AuthRoutes::resetPassword);
        route("mobilelogin/resetpwd", AuthRoutes::resetPassword);
        route("personal_resetpassword_v8", AuthRoutes::resetPassword);
        route("modifypwd", AuthRoutes::modifyPassword);
        route("getpwdstatus", c -> withUser(c, u -> ok(of("pwdstatus", isWeak(u.password) ? "1" : "0",
                "forcemodifypwd", isWeak(u.password) ? "1" : "0"))));
        route("mobilelogin/checkpassword", c -> withUser(c, u -> passwordMatches(u, c.param("password"))
                ? ok(of("result", "1")) : fail("密码错误")));
        route("mobilelogin/checkloginid", AuthRoutes::checkLoginId);
        route("personal_updatephonenum_v8", AuthRoutes::updatePhone);

        route("mobilelogin/getdevicecode", AuthRoutes::deviceCode);
        route("mobilelogin/addreliablebydevicecode", AuthRoutes::trustByDeviceCode);
        route("mobilelogin/addreliablebysms", AuthRoutes::trustBySms);
        route("face/addreliablebyface", AuthRoutes::bindFace);
        route("addreliabledevice", AuthRoutes::trustDevice);
        route("checkuser", AuthRoutes::checkUser);

        route("uploadgesturepassword", c -> withUser(c, u -> {
            String g = c.param("gesturepassword");
            if (g == null || g.length() < 4) return fail("手势密码至少连接4个点");
            u.gesture = g;
            u.gestureEnabled = true;
            return ok();
        }));
        route("checkgesturepassword", c -> withUser(c, u -> !u.gesture.isEmpty() && u.gesture.equals(c.param("gesturepassword"))
                ? ok(of("result", "1")) : fail("手势密码错误")));
        route("deletegesturepassword", c -> withUser(c, u -> {
            u.gesture = "";
            u.gestureEnabled = false;
            return ok();
        }));
        route("enablegesturepassword", c -> withUser(c, u -> ok(of("enablegesturepassword", u.gestureEnabled))));

        route("mem/getoulist", AuthRoutes::ouList);
        route("mem/getidentitylist", c -> withUser(c, u -> {
            JsonObject info = Store.userInfo(u);
            info.add("typelist", identities(u));
            return ok(info);
        }));
        route("mem/getisskipcheckidentity", c -> withUser(c, u -> ok(of("skipcheckidentity", "1"))));
    }

    // region helpers

    interface UserAnswer {
        Object apply(Store.User u);
    }

    /** Runs answer for the request's signed-in user, or answers 401. */
    static Object withUser(BackendServer.Call c, UserAnswer answer) {
        Store.User u = Store.user(c);
        if (u == null) return Store.unauthorized();
        synchronized (Store.class) {
            return answer.apply(u);
        }
    }

    /** The password as sent: plain text, or SM2-encrypted to the server's key (hex or Base64). */
    static String clear(String sent) {
        if (sent == null) return "";
        byte[] cipher = null;
        try {
            if (sent.matches("[0-9a-fA-F]{194,}")) cipher = Hex.decode(sent);
            else if (sent.length() > 128) cipher = Base64.getDecoder().decode(sent);
        } catch (RuntimeException notEncoded) {
            return sent;
        }
        if (cipher == null) return sent;
        try {
            if (cipher[0] != 0x04) {
                byte[] withPrefix = new byte[cipher.length + 1];
                withPrefix[0] = 0x04;
                System.arraycopy(cipher, 0, withPrefix, 1, cipher.length);
                cipher = withPrefix;
            }
        } catch (RuntimeException e) {
            return sent;
        }
        for (BigInteger key : new BigInteger[]{SM2_PRIVATE, DEFAULT_SM2_PRIVATE}) {
            try {
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(false, new ECPrivateKeyParameters(key,
                        new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH())));
                return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
            } catch (Exception notForThisKey) {
                // the next key
            }
        }
        return sent;
    }

    static boolean passwordMatches(Store.User u, String sent) {
        return u != null && u.password.equals(clear(sent));
    }

    static boolean isWeak(String password) {
        return password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*");
    }

    /** Checks a password login: null when it passes, else the refusal. */
    private static JsonObject checkPassword(Store.User u, String sent) {
        if (u == null) return fail("用户名或密码错误");
        synchronized (Store.class) {
            Long until = LOCKED_UNTIL.get(u.guid);
            if (until != null && until > Store.now()) return fail(1005, "密码错误次数过多，账号已锁定，请稍后再试");
            if (!passwordMatches(u, sent)) {
                int[] n = FAILURES.computeIfAbsent(u.guid, k -> new int[1]);
                if (++n[0] >= 5) {
                    LOCKED_UNTIL.put(u.guid, Store.now() + 30 * 60 * 1000L);
                    n[0] = 0;
                }
                return fail("用户名或密码错误");
            }
            FAILURES.remove(u.guid);
            LOCKED_UNTIL.remove(u.guid);
        }
        return null;
    }

    static JsonObject extValue(BackendServer.Call c) {
        String ext = c.param("extvalue");
        try {
            return ext != null && ext.trim().startsWith("{") ? JsonParser.parseString(ext).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String first(BackendServer.Call c, String... names) {
        for (String n : names) {
            String v = c.param(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    // endregion

    // region tokens

    /** rest/oauth2/token: grant_type password (or SMS code via extvalue), refresh_token, authorization_code. */
    private static Object token(BackendServer.Call c) {
        String client = c.param("client_id");
        if (client != null && !client.isEmpty() && !CLIENT_ID.equals(client) && Store.app(client) == null) {
            return fail("未知的客户端: " + client);
        }
        String grant = c.param("grant_type");
        if ("refresh_token".equals(grant)) return refresh(c);
        if ("authorization_code".equals(grant)) {
            Store.User u = Store.redeemAuthCode(c.param("code"));
            return u == null ? fail("授权码无效或已过期") : ok(Store.tokenJson(Store.issue(u)));
        }
        Store.User u = Store.find(first(c, "username", "loginid", "mobile"));
        JsonObject ext = extValue(c);
        if (ext.has("mshieldsms") && "1".equals(ext.get("mshieldsms").getAsString())) {
            if (u == null) return fail("用户不存在");
            String code = ext.has("verificationcode") ? ext.get("verificationcode").getAsString() : c.param("password");
            String refused = Store.checkSms(u.mobile, null, code, true);
            return refused != null ? fail(refused) : ok(Store.tokenJson(Store.issue(u)));
        }
        JsonObject refused = checkPassword(u, c.param("password"));
        if (refused == null && !trusted(c, u)) refused = untrusted();
        return refused != null ? refused : ok(Store.tokenJson(Store.issue(u)));
    }

    private static Object passwordLogin(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "username", "loginid", "mobile"));
        // loadtype 30: the login page's code mode, which sends the SMS code in the password field
        boolean codeMode = "30".equals(c.param("loadtype"));
        String smsCode = codeMode ? c.param("password") : c.param("smscode");
        if (u != null && smsCode != null && !smsCode.isEmpty() && (codeMode || c.param("password") == null || c.param("password").isEmpty())) {
            String refused = Store.checkSms(u.mobile, null, smsCode, true);
            return refused != null ? fail(refused) : ok(Store.tokenJson(Store.issue(u)));
        }
        JsonObject refused = checkPassword(u, c.param("password"));
        if (refused != null) return refused;
        if (!trusted(c, u)) return untrusted();
        JsonObject token = Store.tokenJson(Store.issue(u));
        token.addProperty("userguid", u.guid);
        token.addProperty("loginid", u.loginId);
        return ok(token);
    }

    private static Object smsLogin(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "mobile", "loginid", "username"));
        if (u == null) return fail("该手机号未注册");
        String refused = Store.checkSms(u.mobile, null, first(c, "smscode", "verifycode", "code"), true);
        return refused != null ? fail(refused) : ok(Store.tokenJson(Store.issue(u)));
    }

    private static Object faceLogin(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "loginid", "username", "mobile"));
        if (u == null || !u.faceBound) return fail("未开通人脸登录");
        return ok(Store.tokenJson(Store.issue(u)));
    }

    private static Object refresh(BackendServer.Call c) {
        synchronized (Store.class) {
            String refresh = c.param("refresh_token");
            Store.Token old = null;
            for (Store.Token t : Store.TOKENS.values()) {
                if (refresh != null && refresh.equals(t.refresh)) old = t;
            }
            if (old == null) old = Store.token(c);
            if (old == null || old.revoked || old.refreshExpires < Store.now()) return Store.unauthorized();
            old.revoked = true;
            return ok(Store.tokenJson(Store.issue(Store.USERS.get(old.userGuid))));
        }
    }

    private static Object revoke(BackendServer.Call c) {
        synchronized (Store.class) {
            Store.Token t = Store.token(c);
            if (t != null) t.revoked = true;
            return ok();
        }
    }

    private static Object authCode(BackendServer.Call c) {
        return withUser(c, u -> {
            String key = first(c, "appkey", "client_id");
            boolean authorize = c.path.endsWith("oauth2/authorize");
            // the OAuth authorize call names no client: its token is the app's own client's
            if (key == null && authorize) key = CLIENT_ID;
            // an outside vendor's app gets codes once the user has consented; a post to authorize
            // (the authorize applet's confirmation) is that consent
            Store.App app = Store.app(key);
            if (app != null && !app.isv.isEmpty() && !u.consents.contains(app.guid)) {
                if (!authorize) return fail(400, "用户尚未授权该应用");
                u.consents.add(app.guid);
            }
            String code = Store.issueAuthCode(u, key);
            if (code == null) return fail("应用不存在");
            return ok(of("code", code, "authcode", code, "expires_in", Store.AUTH_CODE_TTL));
        });
    }

    private static Object authToken(BackendServer.Call c) {
        String secret = first(c, "client_secret", "clientsecret");
        if (secret != null && !CLIENT_SECRET.equals(secret)) return fail("客户端认证失败");
        Store.User u = Store.redeemAuthCode(first(c, "code", "authcode"));
        if (u == null) return fail("授权码无效或已过期");
        JsonObject token = Store.tokenJson(Store.issue(u));
        token.add("userinfo", Store.userInfo(u));
        return ok(token);
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /**
     * The browser side of OAuth: GET rest/oauth2/authorize?client_id&redirect_uri&state. A signed-in
     * session is sent back to redirect_uri with a code; else to the login page, which returns here.
     */
    private static Object authorizePage(BackendServer.Call c) {
        String client = c.param("client_id");
        String redirect = c.param("redirect_uri");
        if (redirect == null || redirect.isEmpty()) return new BackendServer.Reply(400, "redirect_uri missing", "text/plain");
        if (client != null && !client.isEmpty() && !CLIENT_ID.equals(client) && Store.app(client) == null) {
            return new BackendServer.Reply(400, "unknown client", "text/plain");
        }
        Store.User u = Store.user(c);
        String back = "rest/oauth2/authorize?client_id=" + enc(client) + "&redirect_uri=" + enc(redirect) + "&state=" + enc(c.param("state"));
        if (u == null) {
            return new BackendServer.Reply(302, "", "text/plain").header("Location",
                    BackendServer.base() + "rest/login/oauth2login?back=" + enc(back));
        }
        String code = Store.issueAuthCode(u, client);
        if (code == null) return new BackendServer.Reply(400, "unknown client", "text/plain");
        String to = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (c.param("state") == null ? "" : "&state=" + enc(c.param("state")));
        return new BackendServer.Reply(302, "", "text/plain").header("Location", to);
    }

    /** GET: the sign-in form; POST username and password: a web session (cookie), then back. */
    private static Object loginPage(BackendServer.Call c) {
        String back = c.param("back") == null ? "" : c.param("back");
        String error = "";
        if ("POST".equals(c.method)) {
            Store.User u = Store.find(c.param("username"));
            JsonObject refused = checkPassword(u, c.param("password"));
            if (refused == null) {
                Store.Token t = Store.issue(u);
                return new BackendServer.Reply(302, "", "text/plain")
                        .header("Set-Cookie", "JSESSIONID=" + t.session + "; Path=/; HttpOnly")
                        .header("Location", BackendServer.base() + (back.isEmpty() ? "frame/pages/agreement/service.html" : back));
            }
            error = "<p style=\"color:red\">" + refused.getAsJsonObject("status").get("text").getAsString() + "</p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>统一身份认证</title></head><body><h1>统一身份认证</h1>"
                + error + "<form method=\"post\" action=\"oauth2login\"><input type=\"hidden\" name=\"back\" value=\""
                + back.replace("\"", "&quot;") + "\"><input name=\"username\" placeholder=\"用户名\"><input name=\"password\" "
                + "type=\"password\" placeholder=\"密码\"><button type=\"submit\">登录</button></form></body></html>";
        return new BackendServer.Reply(200, html, "text/html;charset=utf-8");
    }

    // endregion

    // region SMS and passwords

    private static Object getMobile(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "loginid", "mobile"));
        // the number itself: the app masks it where it shows it, and sends it back for the SMS
        return u == null ? fail("用户不存在") : ok(of("mobile", u.mobile, "loginid", u.loginId));
    }

    /** The number an SMS goes to: the user's own when a login id, id card or the signed-in user is meant. */
    private static String mobileOf(BackendServer.Call c) {
        String m = first(c, "mobile", "phonenum", "phone", "tel");
        if (m != null && m.matches("1\\d{10}")) return m;
        Store.User u = Store.find(first(c, "loginid", "mobile", "username"));
        if (u == null && c.param("idcard") != null) {
            for (Store.User x : Store.USERS.values()) if (x.idCard.equals(c.param("idcard"))) u = x;
        }
        if (u == null) u = Store.user(c);
        return u == null ? null : u.mobile;
    }

    private static Object sendSms(BackendServer.Call c) {
        String mobile = mobileOf(c);
        if (mobile == null) return fail("手机号码不正确");
        synchronized (Store.class) {
            String type = first(c, "smstype", "vcodetype");
            Store.Code last = Store.SMS.get(mobile + "|" + (type == null ? "" : type));
            if (last != null && !last.used && last.expires - Store.now() > (Store.SMS_TTL - Store.smsInterval) * 1000L) {
                return fail("验证码发送过于频繁，请一分钟后再试");
            }
        }
        Store.sendSms(mobile, first(c, "smstype", "vcodetype"));
        return ok(of("mobile", Store.mask(mobile), "expire", Store.SMS_TTL));
    }

    private static Object sendSmsWithImageCode(BackendServer.Call c) {
        Object refused = checkImageCode(c);
        return refused != null ? refused : sendSms(c);
    }

    private static Object checkSms(BackendServer.Call c) {
        String type = first(c, "smstype", "vcodetype");
        String code = first(c, "smscode", "verifycode", "vcode", "code");
        String mobile = mobileOf(c);
        if (mobile == null) {
            // a check that names no number: the number the code of this type was sent to
            synchronized (Store.class) {
                for (java.util.Map.Entry<String, Store.Code> e : Store.SMS.entrySet()) {
                    if (e.getKey().endsWith("|" + (type == null ? "" : type)) && e.getValue().value.equals(code)) mobile = e.getValue().owner;
                }
            }
        }
        if (mobile == null) return fail("短信验证码错误");
        String refused = Store.checkSms(mobile, type, code, false);
        return refused != null ? fail(refused) : ok(of("result", "1", "code", code));
    }

    private static Object imageCode(BackendServer.Call c) {
        String key = Store.guid();
        String code = Store.digits(4);
        synchronized (Store.class) {
            Store.IMAGE_CODES.put(key, new Store.Code(code, key, Store.SMS_TTL));
        }
        // The picture is an SVG of the digits, as a data URL the page can show.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='80' height='30'><text x='10' y='22' font-size='20'>"
                + code + "</text></svg>";
        return ok(of("verifycodeguid", key, "vcodeid", key, "key", key,
                "img", "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8))));
    }

    private static Object checkImageCode(BackendServer.Call c) {
        synchronized (Store.class) {
            Store.Code code = Store.IMAGE_CODES.get(first(c, "vcodeid", "verifycodeguid", "key", "codeguid"));
            String sent = first(c, "verifyCode", "verifycode", "imgcode", "vcode");
            if (code == null || code.used || code.expires < Store.now() || !code.value.equals(sent)) return fail("图形验证码错误");
            code.used = true;
            return null;
        }
    }

    private static Object needImageCode(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "loginid", "mobile", "phone", "username"));
        int[] n = u == null ? null : FAILURES.get(u.guid);
        return ok(of("needvcode", n != null && n[0] >= 3 ? "1" : "0"));
    }

    /** Sliding one-minute window per operation key: at most 10 calls. */
    private static final Map<String, java.util.ArrayDeque<Long>> CALLS = new LinkedHashMap<>();

    private static Object rateLimit(BackendServer.Call c) {
        String key = String.valueOf(first(c, "operationratelimituuid", "mode"));
        synchronized (CALLS) {
            java.util.ArrayDeque<Long> q = CALLS.computeIfAbsent(key, k -> new java.util.ArrayDeque<>());
            long now = Store.now();
            while (!q.isEmpty() && q.peekFirst() < now - 60_000) q.pollFirst();
            if (q.size() >= 10) return fail(429, "操作过于频繁，请稍后再试");
            q.addLast(now);
        }
        return ok(of("result", "1"));
    }

    private static Object resetPassword(BackendServer.Call c) {
        String newPassword = clear(first(c, "newpassword", "password", "pwd"));
        Store.User u = Store.find(first(c, "loginid", "mobile"));
        if (u == null) u = Store.user(c);
        if (u == null) return fail("用户不存在");
        String code = first(c, "smscode", "verifycode", "code");
        if (code == null && Store.user(c) != u) return fail("请先获取短信验证码");
        if (code != null) {
            String refused = Store.checkSms(u.mobile, c.param("smstype"), code, true);
            if (refused != null) return fail(refused);
        }
        if (isWeak(newPassword)) return fail("密码至少8位，且须包含字母和数字");
        synchronized (Store.class) {
            u.password = newPassword;
            u.passwordChanged = true;
        }
        return ok();
    }

    /** Needs the old password; the request's user, or the login id it names. */
    private static Object modifyPassword(BackendServer.Call c) {
        Store.User u = Store.user(c);
        if (u == null) u = Store.find(first(c, "loginid", "mobile"));
        if (u == null) return Store.badToken(c) ? Store.unauthorized() : fail("用户不存在");
        JsonObject refused = checkPassword(u, first(c, "prepwd", "oldpwd", "oldpassword", "password"));
        if (refused != null) return fail("原密码错误");
        String np = clear(first(c, "newpwd", "newpassword"));
        if (isWeak(np)) return fail("密码至少8位，且须包含字母和数字");
        synchronized (Store.class) {
            u.password = np;
            u.passwordChanged = true;
        }
        return ok();
    }

    private static Object checkLoginId(BackendServer.Call c) {
        Store.User u = Store.find(c.param("loginid"));
        if (u == null) return fail("用户不存在");
        return ok(of("isbindmobile", u.mobile.isEmpty() ? "0" : "1", "mobile", Store.mask(u.mobile), "cellphone", Store.mask(u.mobile),
                "cellphonebinding", u.mobile.isEmpty() ? 0 : 1, "facebinding", u.faceBound ? 1 : 0));
    }

    private static Object updatePhone(BackendServer.Call c) {
        return withUser(c, u -> {
            String mobile = c.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码不正确");
            if (c.param("pwd") != null && !passwordMatches(u, c.param("pwd"))) return fail("密码错误");
            String refused = Store.checkSms(mobile, null, c.param("verifycode"), true);
            if (refused != null) return fail(refused);
            Store.User other = Store.find(mobile);
            if (other != null && other != u) return fail("该手机号已被其他账号绑定");
            u.mobile = mobile;
            return ok(Store.userInfo(u));
        });
    }

    // endregion

    // region devices

    private static final Map<String, Store.Code> DEVICE_CODES = new LinkedHashMap<>();

    private static Object deviceCode(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "loginid", "mobile"));
        if (u == null) return fail("用户不存在");
        return ok(of("devicecode", deviceCode(u), "expire", Store.SMS_TTL));
    }

    /** u's device code while it holds (the devices page shows it), else a new one. */
    static String deviceCode(Store.User u) {
        synchronized (DEVICE_CODES) {
            Store.Code code = DEVICE_CODES.get(u.guid);
            if (code == null || code.used || code.expires < Store.now()) {
                DEVICE_CODES.put(u.guid, code = new Store.Code(Store.digits(6), u.guid, Store.SMS_TTL));
            }
            return code.value;
        }
    }

    private static Object trustByDeviceCode(BackendServer.Call c) {
        Store.User u = Store.find(c.param("loginid"));
        JsonObject refused = checkPassword(u, c.param("password"));
        if (refused != null) return refused;
        synchronized (DEVICE_CODES) {
            Store.Code code = DEVICE_CODES.get(u.guid);
            if (code == null || code.used || code.expires < Store.now() || !code.value.equals(c.param("devicecode"))) {
                return fail("设备验证码错误或已过期");
            }
            code.used = true;
        }
        u.trustedDevices.add(String.valueOf(first(c, "deviceid", "deviceId")));
        return ok(Store.tokenJson(Store.issue(u)));
    }

    private static Object trustBySms(BackendServer.Call c) {
        Store.User u = Store.find(first(c, "loginid", "mobile"));
        if (u == null) return fail("用户不存在");
        String refused = Store.checkSms(u.mobile, null, first(c, "smscode", "verifycode", "code"), true);
        if (refused != null) return fail(refused);
        u.trustedDevices.add(String.valueOf(first(c, "deviceid", "deviceId")));
        return ok(Store.tokenJson(Store.issue(u)));
    }

    private static Object bindFace(BackendServer.Call c) {
        return withUser(c, u -> {
            u.faceBound = true;
            return ok(of("facebinding", "1"));
        });
    }

    private static Object trustDevice(BackendServer.Call c) {
        return withUser(c, u -> {
            String code = c.param("code");
            if (code != null && !code.isEmpty()) {
                String refused = Store.checkSms(u.mobile, null, code, true);
                if (refused != null) return fail(refused);
            }
            u.trustedDevices.add(String.valueOf(first(c, "deviceId", "deviceid")));
            return ok();
        });
    }

    /** The calling device: the request's deviceid, else the deviceId of its User-Token header. */
    static String deviceOf(BackendServer.Call c) {
        String device = first(c, "deviceid", "deviceId");
        String header = c.headers.get("user-token");
        if (device == null && header != null && header.trim().startsWith("{")) {
            JsonObject token = JsonParser.parseString(header).getAsJsonObject();
            if (token.has("deviceId")) device = token.get("deviceId").getAsString();
        }
        return device;
    }

    /** Whether u signs in from c's device without verifying it: no device named, none trusted yet, or one of them. */
    static boolean trusted(BackendServer.Call c, Store.User u) {
        String device = deviceOf(c);
        return device == null || u.trustedDevices.isEmpty() || u.trustedDevices.contains(device);
    }

    /** 1001: the device is not one of the user's trusted devices. */
    static JsonObject untrusted() {
        return fail(1001, "当前设备未认证，请验证后登录");
    }

    private static Object checkUser(BackendServer.Call c) {
        return withUser(c, u -> {
            boolean trusted = trusted(c, u);
            JsonObject info = Store.userInfo(u);
            info.addProperty("isreliabledevice", trusted ? "1" : "0");
            // 1001: this device is not one of the user's trusted devices
            info.addProperty("code", trusted ? 1 : 1001);
            info.addProperty("desc", trusted ? "" : "当前设备未认证，请验证后登录");
            info.addProperty("version", PortalRoutes.PLATFORM_VERSION);
            return ok(info);
        });
    }

    // endregion

    // region identities

    static JsonArray identities(Store.User u) {
        JsonArray types = new JsonArray();
        types.add(of("typecode", "P", "outype", "1", "ordernum", 1, "typeguid", "type-p", "roleguid", "role-p", "typename", "个人"));
        types.add(of("typecode", "L", "outype", "2", "ordernum", 2, "typeguid", "type-l", "roleguid", "role-l", "typename",
                "法人"));
        return types;
    }

    private static Object ouList(BackendServer.Call c) {
        return withUser(c, u -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String[]> ou : Store.OUS.entrySet()) {
                if (!ou.getKey().equals(u.ouGuid) && !ou.getKey().equals(Store.OUS.get(u.ouGuid)[1])) continue;
                JsonObject o = of("ouguid", ou.getKey(), "ouname", ou.getValue()[0], "displayname", u.name,
                        "userGuid", u.guid, "legalusertype", ou.getValue()[1].isEmpty() ? "O" : "");
                o.add("typelist", identities(u));
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("oulist", list);
            answer.addProperty("isenabled", 1);
            return ok(answer);
        });
    }

    // endregion
}
