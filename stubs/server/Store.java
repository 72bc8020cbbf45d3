/*
 * Part of the backend stand-in (see BackendServer): the server's own data — users with their
 * passwords (and consents to outside vendors' apps), organisations, SMS codes, tokens, applications, tabs, portals, notices and messages —
 * and the reply envelopes that the app reads.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    private Store() {
    }

    static final SecureRandom RANDOM = new SecureRandom();
    /** Lifetimes, in seconds. */
    static final int ACCESS_TTL = 7200;
    static final int REFRESH_TTL = 30 * 24 * 3600;
    static final int SMS_TTL = 300;
    static final int AUTH_CODE_TTL = 120;
    /** Status code of a refused request (the app takes any code but 1 and 200 as an error). */
    static final int ERROR = 0;

    static final class User {
        final String guid;
        final String loginId;
        String password;
        final String name;
        String mobile;
        final String ouGuid;
        final String idCard;
        String gesture = "";
        boolean gestureEnabled;
        boolean faceBound;
        String agreedVersion = "";
        /** Whether the user has set the password (changed or reset it) since the administrators gave it. */
        boolean passwordChanged;
        String deviceNum = "";
        String selectedOu;
        final Set<String> trustedDevices = new LinkedHashSet<>();
        final List<String> myApps = new ArrayList<>();
        final Set<String> readNotices = new LinkedHashSet<>();
        final Set<String> laterNotices = new LinkedHashSet<>();
        final Set<String> readHelp = new LinkedHashSet<>();
        final Set<String> orderedCards = new LinkedHashSet<>();
        /** the portal cards that the user's portal holds (guids of CARDS) */
        final List<String> cards = new ArrayList<>();
        /** The guids of the user's tabs (TABS), in order. */
        final List<String> tabs = new ArrayList<>();
        /** The outside vendors' apps (guids) that the user consented to give their information to. */
        final Set<String> consents = new LinkedHashSet<>();

        User(String guid, String loginId, String password, String name, String mobile, String ouGuid, String idCard) {
            this.guid = guid;
            this.loginId = loginId;
            this.password = password;
            this.name = name;
            this.mobile = mobile;
            this.ouGuid = ouGuid;
            this.idCard = idCard;
            this.selectedOu = ouGuid;
        }
    }

    static final class Token {
        final String access;
        final String refresh;
        /** The web session of the token (JSESSIONID / sid cookies of the OAuth pages). */
        final String session;
        final String userGuid;
        final long expires;
        final long refreshExpires;
        boolean revoked;

        Token(String userGuid) {
            this.access = UUID.randomUUID().toString().replace("-", "");
            this.refresh = UUID.randomUUID().toString().replace("-", "");
            this.session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            this.userGuid = userGuid;
            this.expires = now() + ACCESS_TTL * 1000L;
            this.refreshExpires = now() + REFRESH_TTL * 1000L;
        }
    }

    static final class Code {
        final String value;
        final String owner;
        final long expires;
        boolean used;

        Code(String value, String owner, int ttlSeconds) {
            this.value = value;
            this.owner = owner;
            this.expires = now() + ttlSeconds * 1000L;
        }
    }

    static final class App {
        final String guid;
        final String key;
        final String name;
        /** "0" native (android), "1" h5, "2" mini h5 */
        final String type;
        final String entry;
        final String classify;
        /** A mini H5 applet's package version, and its filing number for the About page. */
        String version = "1.0.0";
        String filingNumber = "";
        /** The outside vendor (ISV) that made the applet, "" for the platform's own; how long it stays alive in the background, in seconds. */
        String isv = "";
        int keepInterval;

        App(String guid, String key, String name, String type, String entry, String classify) {
            this.guid = guid;
            this.key = key;
            this.name = name;
            this.type = type;
            this.entry = entry;
            this.classify = classify;
        }
    }

    static final class Notice {
        final String guid;
        final String title;
        final String content;
        final String typeId;
        final String typeName;
        final String time;
        final boolean top;

        Notice(String guid, String title, String content, String typeId, String typeName, String time, boolean top) {
            this.guid = guid;
            this.title = title;
            this.content = content;
            this.typeId = typeId;
            this.typeName = typeName;
            this.time = time;
            this.top = top;
        }
    }

    static final class Message {
        final String guid;
        final String userGuid;
        final String from;
        final String title;
        final String content;
        final String typeId;
        final String time;
        boolean read;
        boolean top;
        boolean deleted;
        boolean later;

        Message(String guid, String userGuid, String from, String title, String content, String typeId, String time) {
            this.guid = guid;
            this.userGuid = userGuid;
            this.from = from;
            this.title = title;
            this.content = content;
            this.typeId = typeId;
            this.time = time;
        }
    }

    /** A site camera: the section (biaoduanguid) it watches and the unit that owns it. */
    static final class Monitor {
        final String guid;
        final String name;
        final String subType;
        final String section;
        final String ouGuid;
        boolean enabled = true;

        Monitor(String guid, String name, String subType, String section, String ouGuid) {
            this.guid = guid;
            this.name = name;
            this.subType = subType;
            this.section = section;
            this.ouGuid = ouGuid;
        }
    }

    static final Map<String, User> USERS = new LinkedHashMap<>();
    /** ouguid to name and its parent (the base unit). */
    static final Map<String, String[]> OUS = new LinkedHashMap<>();
    static final Map<String, Token> TOKENS = new LinkedHashMap<>();
    /** "mobile|smstype" to the code last sent there. */
    static final Map<String, Code> SMS = new LinkedHashMap<>();
    /** SMS sent, newest last: "mobile: code" (the outbox a test reads). */
    static final List<String> OUTBOX = new ArrayList<>();
    static final Map<String, Code> AUTH_CODES = new LinkedHashMap<>();
    static final Map<String, Code> IMAGE_CODES = new LinkedHashMap<>();
    static final Map<String, App> APPS = new LinkedHashMap<>();
    /** Tabs by guid; a visitor sees GUEST_TABS, a user the tabs of User.tabs. */
    static final Map<String, JsonObject> TABS = new LinkedHashMap<>();
    static final List<String> GUEST_TABS = new ArrayList<>();
    /** The app's published releases, oldest first: version name, forced ("1" or "0"), what changed. */
    static final List<String[]> RELEASES = new ArrayList<>();
    static final List<Notice> NOTICES = new ArrayList<>();
    static final List<Notice> HELP = new ArrayList<>();
    static final List<Message> MESSAGES = new ArrayList<>();
    /**
     * The portal cards by guid, as the portal answers them: cardtype 0 shows the user's
     * applications, 1 the web page under "page" (a path on this server).
     */
    static final Map<String, JsonObject> CARDS = new LinkedHashMap<>();
    /** Uploaded files by id, served again under the media paths (afts/, mdn/). */
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    /** Logs, feedback and error reports that the app uploaded. */
    static final List<JsonObject> UPLOADS = new ArrayList<>();
    static final List<Monitor> MONITORS = new ArrayList<>();
    /** The hosts whose pages the app lets configure the JS APIs without a signature (ejs-authorize-domains). */
    static final List<String> AUTHORIZE_DOMAINS = new ArrayList<>(List.of("open.example.com"));

    static {
        OUS.put("ou-001", new String[]{"示例科技有限公司", ""});
        OUS.put("ou-002", new String[]{"示例科技有限公司研发部", "ou-001"});
        USERS.put("user-001", new User("user-001", "demo", "Demo@123", "演示用户", "13800000000", "ou-002",
                "110101199001011234"));
        USERS.put("user-002", new User("user-002", "alice", "Alice@123", "李爱丽", "13900000000", "ou-001",
                "110101199202022345"));
        // wang has signed in from one phone so far: another device is verified before it signs in
        USERS.put("user-003", new User("user-003", "wang", "Wang@1234", "王晓", "13500000000", "ou-002",
                "110101199303033456"));
        USERS.get("user-003").trustedDevices.add("wang-phone");

        RELEASES.add(new String[]{"8.3.0", "0", "首个正式版本。"});
        APPS.put("app-001", new App("app-001", "demoapplet", "示例小程序", "2", "index.html", "办公"));
        APPS.put("app-002", new App("app-002", "notice", "通知公告", "1", "notice/index.html", "办公"));
        APPS.put("app-003", new App("app-003", "contacts", "通讯录", "0", "/activity/contactsActivity", "通讯"));
        APPS.put("app-004", new App("app-004", "certapplet", "证书服务", "2", "index.html", "证书"));
        APPS.put("app-005", new App("app-005", "isvapplet", "合作方小程序", "2", "index.html", "合作"));
        APPS.get("app-001").filingNumber = "京ICP备20260001号-1A";
        APPS.get("app-005").isv = "示例合作伙伴";
        CARDS.put("card-apps", of("cardguid", "card-apps", "cardname", "常用应用", "cardtype", "0", "lefttitle", "常用应用",
                "righttitle", "更多", "righteventtype", "1", "defaultheight", "160", "istransparent", "0", "isclickneedlogin", 0));
        CARDS.put("card-notice", of("cardguid", "card-notice", "cardname", "通知公告", "cardtype", "1", "lefttitle", "通知公告",
                "page", "h5/notice/index.html", "defaultheight", "200", "isclickneedlogin", 1));
        for (User u : USERS.values()) portal(u);

        MONITORS.add(new Monitor("monitor-001", "东门", "east", "bd-001", "ou-001"));
        MONITORS.add(new Monitor("monitor-002", "北门", "north", "bd-001", "ou-001"));
        MONITORS.add(new Monitor("monitor-003", "料场", "yard", "bd-002", "ou-001"));
        // one tab of each kind: native (a route), H5 (a web page), mini-app (h5://); and the work area's (bzt) tabs
        TABS.put("tab-setting", of("tabguid", "tab-setting", "name", "设置", "type", "0", "android", "/fragment/mainsetting",
                "isclickneedlogin", 0, "ismaindefault", 1));
        TABS.put("tab-notice", of("tabguid", "tab-notice", "name", "公告", "type", "1", "h5", BackendServer.base() + "h5/notice/index.html",
                "applicationguid", "app-002", "isclickneedlogin", 1));
        TABS.put("tab-applet", of("tabguid", "tab-applet", "name", "应用", "type", "2", "minih5", "h5://demoapplet/index.html", "isclickneedlogin", 1));
        TABS.put("tab-mine", of("tabguid", "tab-mine", "name", "我的", "type", "0", "android", "/fragment/usercenter", "isclickneedlogin", 1));
        TABS.put("tab-bzt-module", of("tabguid", "tab-bzt-module", "name", "首页", "type", "0", "android", "/fragment/bztmodule",
                "isclickneedlogin", 0, "ismaindefault", 1));
        TABS.put("tab-bzt-service", of("tabguid", "tab-bzt-service", "name", "服务", "type", "0", "android", "/fragment/service", "isclickneedlogin", 1));
        TABS.put("tab-bzt-message", of("tabguid", "tab-bzt-message", "name", "消息", "type", "0", "android", "/fragment/message", "isclickneedlogin", 1));
        TABS.put("tab-bzt-mine", of("tabguid", "tab-bzt-mine", "name", "我的", "type", "0", "android", "/fragment/mine", "isclickneedlogin", 1));
        GUEST_TABS.addAll(List.of("tab-setting", "tab-notice", "tab-applet", "tab-mine"));
        USERS.get("user-001").tabs.addAll(GUEST_TABS);
        USERS.get("user-002").tabs.addAll(List.of("tab-bzt-module", "tab-bzt-service", "tab-bzt-message", "tab-bzt-mine"));

        NOTICES.add(new Notice("notice-001", "系统升级通知", "本周六 22:00 至 24:00 系统升级，期间暂停服务。", "1", "系统公告",
                "2026-12-01 09:00:00", true));
        NOTICES.add(new Notice("notice-002", "新版证书服务上线", "证书申请、更新和延期现可在应用内办理。", "2", "业务通知",
                "2026-12-10 14:30:00", false));
        HELP.add(new Notice("help-001", "如何申请证书", "在“证书服务”中提交申请并设置 PIN 码即可。", "1", "faq",
                "2026-11-20 10:00:00", false));
        HELP.add(new Notice("help-002", "忘记密码怎么办", "在登录页点击“忘记密码”，用短信验证码重置。", "1", "faq",
                "2026-11-21 10:00:00", false));
        HELP.add(new Notice("act-001", "证书服务上线", "证书申请、更新、延期均可在线办理。", "2", "activity",
                "2026-12-10 00:00:00", false));
        HELP.add(new Notice("mnt-001", "系统维护通知", "本周六 22:00 至 24:00 系统维护，期间暂停服务。", "1", "maintenance",
                "2026-12-15 09:00:00", false));
        MESSAGES.add(new Message("msg-001", "user-001", "系统管理员", "欢迎使用", "您的账号已开通。", "1",
                "2026-12-12 08:00:00"));
        MESSAGES.add(new Message("msg-002", "user-001", "证书中心", "证书即将到期", "您的签名证书将于 30 天后到期，请及时更新。", "2",
                "2026-12-14 09:30:00"));
        MESSAGES.add(new Message("msg-003", "user-002", "系统管理员", "欢迎使用", "您的账号已开通。", "1",
                "2026-12-12 08:00:00"));
    }

    // region helpers

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String guid() {
        return UUID.randomUUID().toString();
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    /** A user by login id, mobile number or guid. */
    static synchronized User find(String who) {
        if (who == null || who.isEmpty()) return null;
        for (User u : USERS.values()) {
            if (who.equals(u.loginId) || who.equals(u.mobile) || who.equals(u.guid)) return u;
        }
        return null;
    }

    /**
     * The token of the request's "Authorization: Bearer ..." header (or access_token field), or
     * of its web session (JSESSIONID / sid cookie, jsessionid / sid field).
     */
    static synchronized Token token(BackendServer.Call call) {
        String header = call.headers.get("authorization");
        String access = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : call.param("access_token");
        if (access != null && !access.isEmpty()) return TOKENS.get(access);
        String session = session(call);
        if (session == null) return null;
        for (Token t : TOKENS.values()) if (t.session.equals(session)) return t;
        return null;
    }

    static String session(BackendServer.Call call) {
        String cookie = call.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && (kv[0].equals("JSESSIONID") || kv[0].equals("sid"))) return kv[1];
            }
        }
        String field = call.param("jsessionid");
        return field != null ? field : call.param("sid");
    }

    /** The signed-in user of the request, or null when it carries no valid token. */
    static synchronized User user(BackendServer.Call call) {
        Token t = token(call);
        if (t == null || t.revoked || t.expires < now()) return null;
        return USERS.get(t.userGuid);
    }

    /** Whether the request names a token that is unknown, revoked or expired (answer 401). */
    static synchronized boolean badToken(BackendServer.Call call) {
        String header = call.headers.get("authorization");
        boolean carries = (header != null && header.startsWith("Bearer ") && header.length() > 7)
                || (call.param("access_token") != null && !call.param("access_token").isEmpty());
        // a stale session cookie alone is no error: the page just is not signed in
        return carries && user(call) == null;
    }

    static synchronized Token issue(User u) {
        Token t = new Token(u.guid);
        TOKENS.put(t.access, t);
        return t;
    }

    static JsonObject tokenJson(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", (t.expires - now()) / 1000);
        o.addProperty("scope", "user");
        o.addProperty("jsessionid", t.session);
        return o;
    }

    /** Sends (keeps and logs) a new SMS code for mobile. */
    static synchronized String sendSms(String mobile, String type) {
        String code = digits(6);
        SMS.put(mobile + "|" + (type == null ? "" : type), new Code(code, mobile, SMS_TTL));
        OUTBOX.add(mobile + ": " + code);
        System.err.println("backend: SMS to " + mobile + ": " + code);
        return code;
    }

    /** null when the code is right (and uses it up), else the reason. */
    static synchronized String checkSms(String mobile, String type, String code, boolean useUp) {
        Code c = SMS.get(mobile + "|" + (type == null ? "" : type));
        if (c == null) {
            // a code sent for another purpose to the same number: the one that matches, else the last sent
            Code match = null;
            for (Map.Entry<String, Code> e : SMS.entrySet()) {
                if (!e.getKey().startsWith(mobile + "|")) continue;
                c = e.getValue();
                if (c.value.equals(code)) match = c;
            }
            if (match != null) c = match;
        }
        if (c == null || c.used) return "请先获取短信验证码";
        if (c.expires < now()) return "短信验证码已过期";
        if (!c.value.equals(code)) return "短信验证码错误";
        if (useUp) c.used = true;
        return null;
    }

    /** The administrators' side: publishes a release of the app, forced or not. */
    public static synchronized void publishRelease(String version, boolean forced, String content) {
        RELEASES.add(new String[]{version, forced ? "1" : "0", content});
    }

    /** The administrators' side: a new user of the unit ouGuid, with the guest portal (apps, cards, tabs). */
    public static synchronized void addUser(String loginId, String password, String name, String mobile, String ouGuid) {
        User u = new User("user-" + loginId, loginId, password, name, mobile, ouGuid, "");
        portal(u);
        u.tabs.addAll(GUEST_TABS);
        USERS.put(u.guid, u);
    }

    /** What every user's portal starts with: the two apps and all cards. */
    private static void portal(User u) {
        u.myApps.add("app-001");
        u.myApps.add("app-002");
        u.cards.addAll(CARDS.keySet());
    }

    /** The last SMS code sent to mobile (what the user reads on the phone), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) {
            if (OUTBOX.get(i).startsWith(mobile + ": ")) return OUTBOX.get(i).substring(mobile.length() + 2);
        }
        return null;
    }

    /** A code for an app that the platform knows (the app itself or one of APPS), else null. */
    static synchronized String issueAuthCode(User u, String appKey) {
        if (!AuthRoutes.CLIENT_ID.equals(appKey) && app(appKey) == null) return null;
        String code = UUID.randomUUID().toString().replace("-", "");
        AUTH_CODES.put(code, new Code(appKey, u.guid, AUTH_CODE_TTL));
        return code;
    }

    /** The user an unused, unexpired auth code stands for (the code is used up), or null. */
    static synchronized User redeemAuthCode(String code) {
        Code c = code == null ? null : AUTH_CODES.get(code);
        if (c == null || c.used || c.expires < now()) return null;
        c.used = true;
        return USERS.get(c.owner);
    }

    static String mask(String mobile) {
        return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    static JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userguid", u.guid);
        o.addProperty("loginid", u.loginId);
        o.addProperty("displayname", u.name);
        o.addProperty("mobile", u.mobile);
        o.addProperty("idcard", u.idCard);
        o.addProperty("ouguid", u.ouGuid);
        o.addProperty("ouname", OUS.get(u.ouGuid)[0]);
        String base = OUS.get(u.ouGuid)[1].isEmpty() ? u.ouGuid : OUS.get(u.ouGuid)[1];
        o.addProperty("baseouguid", base);
        o.addProperty("baseouname", OUS.get(base)[0]);
        o.addProperty("photourl", "");
        o.addProperty("photoexist", "0");
        o.addProperty("sex", "");
        o.addProperty("email", u.loginId + "@example.com");
        o.addProperty("enablegesturepassword", u.gestureEnabled ? "1" : "0");
        o.addProperty("cellphonebinding", u.mobile == null || u.mobile.isEmpty() ? "0" : "1");
        o.addProperty("facebinding", u.faceBound ? "1" : "0");
        // a password that the administrators gave is changed on the first sign-in (mode 1: initial, forced)
        o.addProperty("forcemodifypwd", u.passwordChanged ? "0" : "1");
        o.addProperty("pwdmodifymode", u.passwordChanged ? "0" : "1");
        o.addProperty("roletype", "1");
        o.addProperty("isTestUser", "0");
        return o;
    }

    static JsonObject appJson(App a, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("applicationguid", a.guid);
        o.addProperty("appguid", a.guid);
        o.addProperty("appkey", a.key);
        o.addProperty("applicationname", a.name);
        o.addProperty("name", a.name);
        o.addProperty("applicationtype", a.type);
        o.addProperty("imgurl", BackendServer.base() + "static/icon/" + a.key + ".png");
        o.addProperty("android", "0".equals(a.type) ? a.entry : "");
        o.addProperty("h5", "1".equals(a.type) ? BackendServer.base() + "h5/" + a.entry : "");
        o.addProperty("minih5", "2".equals(a.type) ? a.key : "");
        o.addProperty("classifyname", a.classify);
        o.addProperty("tips", "");
        o.addProperty("isclickneedlogin", 1);
        o.addProperty("added", u != null && u.myApps.contains(a.guid) ? "1" : "0");
        // the corner number of the app is looked up by this key (getcornercountlist_v7)
        o.add("params", of("tips", a.key));
        return o;
    }

    /** The cameras of a section that belong to the user's unit, with the address each plays from. */
    static synchronized JsonArray monitors(User u, String section) {
        String base = OUS.get(u.ouGuid)[1].isEmpty() ? u.ouGuid : OUS.get(u.ouGuid)[1];
        JsonArray list = new JsonArray();
        for (Monitor m : MONITORS) {
            if (m.section.equals(section) && m.ouGuid.equals(base)) {
                list.add(of("monitorGuid", m.guid, "monitorName", m.name, "subType", m.subType, "enabled", m.enabled,
                        "playUrl", BackendServer.base() + "live/" + m.subType + ".m3u8"));
            }
        }
        return list;
    }

    static synchronized App app(String guidOrKey) {
        if (guidOrKey == null) return null;
        for (App a : APPS.values()) {
            if (guidOrKey.equals(a.guid) || guidOrKey.equals(a.key)) return a;
        }
        return null;
    }

    // endregion

    // region envelopes

    static JsonObject ok(JsonElement custom) {
        JsonObject status = new JsonObject();
        status.addProperty("code", 1);
        status.addProperty("text", "");
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("custom", custom == null ? new JsonObject() : custom);
        return o;
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    static JsonObject fail(int code, String text) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("text", text);
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("custom", new JsonObject());
        return o;
    }

    static JsonObject fail(String text) {
        return fail(ERROR, text);
    }

    /** HTTP 401: the request's token is unknown, revoked or expired, or there is none. */
    static BackendServer.Reply unauthorized() {
        return new BackendServer.Reply(401, fail(401, "登录已失效，请重新登录").toString(), null);
    }

    static JsonObject of(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
            else o.addProperty((String) pairs[i], v == null ? null : String.valueOf(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // endregion

    /** How long a user waits before another SMS code is sent, in seconds (the app parameter sms-expire-time). */
    static volatile int smsInterval = 60;

    /** The administrators' side: sets how long a user waits before another SMS code is sent. */
    public static void setSmsInterval(int seconds) {
        smsInterval = seconds;
    }

    /**
     * The app's switches that getappparams hands out ("1" on, "0" off), and the app's type there
     * ("1": an app of the platform itself, whose signed-out pages go to its public login).
     */
    public static final Map<String, String> APP_SWITCHES = new LinkedHashMap<>(Map.of("wpl_forcenotice_open", "1",
            "wpl_privacy_mode", "1", "use_multilingual", "1", "helpcenter_screenshot_enable", "1", "wpl_key_app_type", "1"));
    /** The agreement version in force; users who consented to an older one are asked again. */
    static volatile String agreementVersion = "2";

    /** The administrators' side: publishes a new version of the agreements. */
    public static void publishAgreement(String version) {
        agreementVersion = version;
    }
}
