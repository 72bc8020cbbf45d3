/*
 * Part of the backend stand-in (see BackendServer): the app's platform endpoints — start
 * parameters, tabs, portals and cards, the application centre with each user's own applications,
 * agreements, notices and the help centre, updates, uploaded logs, and the Bzt work area's calls.
 */
package server;

import static server.AuthRoutes.first;
import static server.AuthRoutes.withUser;
import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PortalRoutes {

    private PortalRoutes() {
    }

    /** The newest app version the server offers (update checks compare against it). */
    static String latestVersion() {
        synchronized (Store.class) {
            return Store.RELEASES.get(Store.RELEASES.size() - 1)[0];
        }
    }
    /** The platform's own version, as checkuser reports it. */
    static final String PLATFORM_VERSION = "8.3.1";
    /** The guid of the app itself on this platform (its app_key setting). */
    static final String APP_GUID = "valvirio";

    /**
     * The app's parameters (getappparams): the app keeps each under its own name in its config
     * store, which is where it reads its server addresses and OAuth client from.
     */
    static JsonObject appParams() {
        String b = BackendServer.base();
        JsonObject params = of("business-rest-url", b + "rest/mobile/", "oauth-rest-url", b + "rest/", "oauth-rest-path", "rest/",
                "oauth-mobile-authorize", "cookie",
                "oauth-mobile-authorize-url", b + "rest/oauth2/authorize", "oauth-client-id", AuthRoutes.CLIENT_ID,
                "oauth-client-secret", AuthRoutes.CLIENT_SECRET, "oauth-client-scope", "user",
                "message-rest-url", b + "rest/message/", "helpcenter_baseurl", b + "rest/",
                "sso_url", b + "rest/", "tipsUrl", b + "rest/mobile/getcornercountlist_v7", "sm2-public-key", AuthRoutes.SM2_PUBLIC_HEX,
                "sm2-private-key", AuthRoutes.SM2_PRIVATE.toString(16), "sms-expire-time", String.valueOf(Store.smsInterval),
                "ejs-authorize-domains", String.join(";", Store.AUTHORIZE_DOMAINS), "message-channel-id", "channel-notice",
                "notice-disappear-time", "5", "helpcenter_disable", "0", "hassms", "1", "hasface", "0",
                "agreementversion", Store.agreementVersion, "empversion", "831", "businessno", "B001", "businesskey", "bzt-cert-key",
                "ejs_bidopening_homepage", b + "h5/bidopening/index.html");
        Store.APP_SWITCHES.forEach(params::addProperty);
        return params;
    }

    /** When a notice that was put off comes back: "user|guid" to millis. */
    private static final Map<String, Long> LATER = new LinkedHashMap<>();

    static void register() {
        route("system/appstartparams", c -> {
            JsonObject launch = of("phone", BackendServer.base() + "static/launch/phone.png", "pad_vertical", "",
                    "pad_horizontal", "", "isfull", 1, "during", "3");
            return ok(of("agreementversion", Store.agreementVersion, "defaultlaunch", launch, "festivallaunch", new JsonArray(),
                    "params", of("local", BztRoutes.withTabUrls(appParams()))));
        });
        route("getappparams", c -> {
            if (Store.app(c.param("appguid")) == null && !APP_GUID.equals(c.param("appguid"))) return fail("应用不存在");
            return ok(BztRoutes.withTabUrls(appParams()));
        });
        route("mobilelogin/apphotstart", PortalRoutes::hotStart);
        route("system/tablist", c -> ok(of("tablist", tabs(Store.user(c)))));
        route("system/appquickstart", PortalRoutes::quickStart);
        route("system/getportal", PortalRoutes::portal);
        route("system/getcardbyprotalguid", PortalRoutes::cards);
        route("appcenter/getmyapplicationfornative", PortalRoutes::cardApplications);
        route("appcenter/getallapplicationforsearch", PortalRoutes::allApplications);
        route("addmyapplication", c -> withUser(c, u -> {
            Store.App a = Store.app(first(c, "applicationguid", "appguid", "appkey"));
            if (a == null) return fail("应用不存在");
            if (!u.myApps.contains(a.guid)) u.myApps.add(a.guid);
            return ok();
        }));
        route("appletisexistcommon", c -> withUser(c, u -> {
            Store.App a = Store.app(first(c, "appguid", "applicationguid", "appkey"));
            return ok(of("added", a != null && u.myApps.contains(a.guid) ? "1" : "0"));
        }));
        route("delmyapplication", c -> withUser(c, u -> {
            Store.App a = Store.app(first(c, "applicationguid", "appguid", "appkey"));
            if (a == null || !u.myApps.remove(a.guid)) return fail("应用不在常用列表中");
            return ok();
        }));
        route("system/getappinfobyappkey", c -> {
            if (APP_GUID.equals(c.param("appkey"))) {
                return ok(of("appName", "演示移动平台", "logoUrl", BackendServer.base() + "static/icon/" + APP_GUID + ".png"));
            }
            Store.App a = Store.app(c.param("appkey"));
            return a == null ? fail("应用不存在") : ok(of("appName", a.name, "logoUrl", Store.appJson(a, null).get("imgurl")));
        });
        route("system/getmergestartappinfo", PortalRoutes::portal);
        route("system/getagreementversion", c -> ok(of("agreementVersion", Store.agreementVersion, "version", Store.agreementVersion,
                "privacyurl", BackendServer.base() + "frame/pages/agreement/privacy.html",
                "serviceurl", BackendServer.base() + "frame/pages/agreement/service.html")));
        route("user/checkagreement", c -> withUser(c, u -> ok(of("isconsent", Store.agreementVersion.equals(u.agreedVersion) ? "1" : "0",
                "version", Store.agreementVersion))));
        route("common/consentagreement", c -> withUser(c, u -> {
            u.agreedVersion = Store.agreementVersion;
            return ok();
        }));
        BackendServer.routeUnder("/frame/pages/agreement/", PortalRoutes::agreementPage);

        route("helpcenter/help_noticelist", PortalRoutes::helpList);
        route("helpcenter/help_visitread", c -> withUser(c, u -> {
            JsonElement guids = c.body.get("guids");
            if (guids == null || !guids.isJsonArray()) return ok();
            for (JsonElement g : guids.getAsJsonArray()) {
                if (Store.HELP.stream().noneMatch(n -> n.guid.equals(g.getAsString()))) return fail("公告不存在");
            }
            guids.getAsJsonArray().forEach(g -> u.readHelp.add(g.getAsString()));
            return ok();
        }));
        route("gethelpinfo", c -> {
            JsonArray list = new JsonArray();
            for (Store.Notice n : Store.HELP) if ("faq".equals(n.typeName)) list.add(of("guid", n.guid, "title", n.title, "content", n.content, "date", n.time));
            return ok(of("helplist", list));
        });
        route("listallnotice_v7", PortalRoutes::notices);
        route("noticelater_v7", c -> withUser(c, u -> {
            String guid = c.param("messageguid");
            if (find(guid) == null) return fail("消息不存在");
            int minutes = Integer.parseInt(first(c, "delaymin") == null ? "0" : c.param("delaymin"));
            LATER.put(u.guid + "|" + guid, Store.now() + minutes * 60_000L);
            u.laterNotices.add(guid);
            return ok();
        }));
        route("getcornercountlist_v7", PortalRoutes::cornerCounts);
        route("getcornercountlist_v7/", PortalRoutes::cornerCounts);
        route("message/getundealmessagenum", c -> withUser(c, u -> ok(of("num", unreadMessages(u), "count", unreadMessages(u)))));
        route("getmodulelist", c -> {
            JsonArray list = new JsonArray();
            for (Store.App a : Store.APPS.values()) list.add(of("modulename", a.name, "moduleguid", a.guid, "enable", "1"));
            return ok(of("modulelist", list));
        });

        route("checksoftwareupdate", PortalRoutes::update);
        route("update/checkappupdate", PortalRoutes::update);
        route("update/checkgrayupdate", PortalRoutes::update);
        route("checkmobileversion", c -> ok(of("issupport", compare(c.param("mobileversion"), "5.0") >= 0 ? "1" : "0")));

        route("feedback", c -> upload(c, "feedback"));
        route("uploaderrorlog", c -> upload(c, "errorlog"));
        route("error/uploaderror", c -> upload(c, "errorlog"));
        route("error/uploadappdownloadtag", c -> upload(c, "downloadtag"));
        route("common/uploadlog", c -> upload(c, "log"));
        route("log/recordappvisitlog", c -> upload(c, "visit"));
        route("updateiosdevicenum_v7", PortalRoutes::deviceNum);
        route("common/setdevicenum", PortalRoutes::deviceNum);
        route("getUserPictureNew", c -> {
            Store.User u = Store.find(first(c, "userguid", "loginid"));
            if (u == null) u = Store.user(c);
            return u == null ? fail("用户不存在") : ok(of("backgroundcolor", "#3C80E6", "photourl", "", "text", u.name.substring(u.name.length() - 1)));
        });

        route("usercard/getcanoperatecard", c -> withUser(c, u -> {
            JsonArray list = new JsonArray();
            for (JsonElement card : cardList(u, null)) {
                JsonObject o = card.getAsJsonObject();
                o.addProperty("isordered", u.orderedCards.contains(o.get("cardguid").getAsString()) ? "1" : "0");
                list.add(o);
            }
            return ok(of("cardlist", list));
        }));
        route("usercard/ordermycard", c -> withUser(c, u -> {
            String guids = first(c, "cardguids", "cardguid");
            if (guids == null) return fail("请选择卡片");
            u.orderedCards.clear();
            for (String g : guids.split(",")) if (!g.isEmpty()) u.orderedCards.add(g.trim());
            return ok();
        }));

        route("geocoder/v2/", PortalRoutes::geocode);
        BackendServer.routeUnder("/afts/", PortalRoutes::media);
        BackendServer.routeUnder("/mdn/", PortalRoutes::media);
        route("/filing", c -> new BackendServer.Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>备案查询</title>"
                + "</head><body><p>本地测试平台的应用未备案。</p></body></html>", "text/html;charset=utf-8"));

        // the Bzt work area
        route("service/getapplicationlist", PortalRoutes::allApplications);
        route("common/gethomepagereminder", c -> withUser(c, u -> ok(of("remindcount", unreadMessages(u), "reminderlist", messages(u)))));
        route("cert/getcertcount", c -> withUser(c, u -> ok(of("certcount", CertRoutes.count(u.guid)))));
        route("common/getadinfo", c -> {
            JsonArray list = new JsonArray();
            list.add(of("adguid", "ad-001", "title", "证书服务上线", "imgurl", BackendServer.base() + "static/ad/ad-001.png",
                    "linkurl", BackendServer.base() + "h5/notice/index.html"));
            return ok(of("adlist", list));
        });
        // the platforms are the user's units: its own and the base unit above it
        route("platform/getnearestplatforms", c -> withUser(c, u -> {
            JsonArray list = new JsonArray();
            for (String ou : units(u)) list.add(platform(ou));
            return ok(of("platformlist", list));
        }));
        route("platform/getplatform", c -> withUser(c, u -> ok(platform(u.selectedOu))));
        route("platform/selectplatform", c -> withUser(c, u -> {
            String code = c.param("platformcode");
            if (!units(u).contains(code)) return fail("平台不存在");
            u.selectedOu = code;
            return ok(platform(code));
        }));
        route("user/getuserinfotoemp", c -> withUser(c, u -> ok(Store.userInfo(u))));
        route("getuserinfo_guid_v7", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "loginid"));
            JsonObject info = Store.userInfo(who == null ? u : who);
            info.add("tablist", tabs(who == null ? u : who));
            return ok(info);
        }));
        route("user/mainpage", c -> withUser(c, u -> ok(of("userinfo", Store.userInfo(u), "certcount", CertRoutes.count(u.guid),
                "undealmessagenum", unreadMessages(u)))));
        route("page/certlist", c -> withUser(c, u -> ok(of("certlist", CertRoutes.list(u.guid)))));
        route("common/selectunitorg", c -> withUser(c, u -> {
            String ou = first(c, "ouguid", "groupguid");
            if (ou == null || !Store.OUS.containsKey(ou)) return fail("单位不存在");
            u.selectedOu = ou;
            return ok(of("ouguid", ou, "ouname", Store.OUS.get(ou)[0]));
        }));
        // the selected platform and the nearest one (the user's base unit), as the work area's home page reads them
        route("common/getselectedunitorg", c -> withUser(c, u -> ok(of("selected", unitOrg(u.selectedOu),
                "nearest", unitOrg(units(u).get(units(u).size() - 1))))));
    }

    // region tabs, portals, applications

    /** The tabs of the user (of a visitor when u is null), from the Store. */
    static JsonArray tabs(Store.User u) {
        JsonArray tabs = new JsonArray();
        for (String guid : u == null ? Store.GUEST_TABS : u.tabs) {
            JsonObject t = Store.TABS.get(guid).deepCopy();
            // the tab bar's colours, which the app parses for every tab
            t.addProperty("unselecttextcolor", "#8A8F99");
            t.addProperty("selecttextcolor", "#2E6BE5");
            tabs.add(t);
        }
        return tabs;
    }

    private static Object hotStart(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        Integer device = DeviceStates.deviceState(c);
        if (device != null) return fail(device, DeviceStates.stateText(device));
        Store.User u = Store.user(c);
        JsonObject o = of("agreementversion", Store.agreementVersion, "latestversion", latestVersion(), "islogin", u == null ? "0" : "1");
        if (u != null) o.add("userinfo", Store.userInfo(u));
        return ok(o);
    }

    private static Object quickStart(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        Store.User u = Store.user(c);
        JsonArray list = new JsonArray();
        for (Store.App a : Store.APPS.values()) {
            if (u != null && !u.myApps.contains(a.guid)) continue;
            JsonObject app = Store.appJson(a, u);
            list.add(of("name", a.name, "imgurl", app.get("imgurl"), "clicktype", a.type, "h5", app.get("h5"), "minih5",
                    app.get("minih5"), "android", app.get("android"), "rowguid", a.guid, "applicationguid", a.guid,
                    "isclickneedlogin", 1, "isanonymousvisit", u == null ? 1 : 2));
        }
        return ok(of("quicklist", list));
    }

    private static JsonArray portalTree() {
        JsonArray children = new JsonArray();
        children.add(of("portalguid", "portal-work", "portalname", "工作台", "parentportalguid", "portal-root",
                "backgroundimgurl", "", "iconimgurl", "", "firstcardtop", "0", "cardspace", "8"));
        children.add(of("portalguid", "portal-service", "portalname", "服务", "parentportalguid", "portal-root",
                "backgroundimgurl", "", "iconimgurl", "", "firstcardtop", "0", "cardspace", "8"));
        JsonObject root = of("portalguid", "portal-root", "portalname", "门户");
        root.add("children", children);
        JsonArray portal = new JsonArray();
        portal.add(root);
        return portal;
    }

    private static Object portal(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        Store.User u = Store.user(c);
        JsonObject o = of("hasorderbtn", u == null ? "0" : "1", "backgroundimgurl", "", "portalDel", "0", "singleportal", "0",
                "isusemulticatalog", "0", "issmallscreenpage", "0", "iscatalogexist", "1", "isportalchanged", "0",
                "pageurl", "", "catalogname", "", "catalogguid", c.param("catalogguid") == null ? "" : c.param("catalogguid"),
                "version", Store.agreementVersion);
        o.add("portal", portalTree());
        o.add("cardlist", cardList(u, c.param("portalguid")));
        o.add("quicklist", ((JsonObject) quickStart(c)).getAsJsonObject("custom").get("quicklist"));
        return ok(o);
    }

    /**
     * The cards of a portal: the user's cards from the store (signed out: all of them); a user who
     * chose cards (usercard/ordermycard) sees those, in that order.
     */
    static JsonArray cardList(Store.User u, String portalGuid) {
        List<JsonObject> cards = new ArrayList<>();
        if ("portal-service".equals(portalGuid)) {
            // the service portal: every application of the platform, in one card
            JsonObject all = of("cardguid", "card-service", "cardname", "全部服务", "cardtype", "0", "lefttitle", "全部服务",
                    "defaultheight", "240", "istransparent", "0", "rowguid", "card-service", "isclickneedlogin", 0);
            JsonArray appList = new JsonArray();
            for (Store.App a : Store.APPS.values()) appList.add(Store.appJson(a, u));
            all.add("applicationlist", appList);
            JsonArray out = new JsonArray();
            out.add(all);
            return out;
        }
        for (String guid : u == null ? new ArrayList<>(Store.CARDS.keySet()) : u.cards) {
            JsonObject card = Store.CARDS.get(guid).deepCopy();
            card.addProperty("rowguid", guid);
            if (card.has("page")) card.addProperty("contenturl", BackendServer.base() + card.remove("page").getAsString());
            if ("0".equals(card.get("cardtype").getAsString())) {
                JsonArray appList = new JsonArray();
                for (Store.App a : Store.APPS.values()) if (u == null || u.myApps.contains(a.guid)) appList.add(Store.appJson(a, u));
                card.add("applicationlist", appList);
            }
            cards.add(card);
        }
        JsonArray out = new JsonArray();
        if (u != null && !u.orderedCards.isEmpty()) {
            for (String g : u.orderedCards) for (JsonObject card : cards) if (card.get("cardguid").getAsString().equals(g)) out.add(card);
        } else {
            cards.forEach(out::add);
        }
        return out;
    }

    private static Object cards(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        String portal = c.param("portalguid");
        if (portal != null && !portal.isEmpty() && !portalTree().toString().contains("\"" + portal + "\"") && !Store.OUS.containsKey(portal)) {
            return ok(of("portalDel", "1", "cardlist", new JsonArray()));
        }
        return ok(of("portalDel", "0", "hasorderbtn", Store.user(c) == null ? "0" : "1", "backgroundimgurl", "",
                "cardlist", cardList(Store.user(c), portal)));
    }

    private static Object cardApplications(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        Store.User u = Store.user(c);
        for (JsonElement card : cardList(u, c.param("portalguid"))) {
            JsonObject o = card.getAsJsonObject();
            if (o.get("cardguid").getAsString().equals(c.param("cardguid")) && o.has("applicationlist")) {
                return ok(of("list", o.get("applicationlist")));
            }
        }
        return ok(of("list", new JsonArray()));
    }

    private static Object allApplications(BackendServer.Call c) {
        if (Store.badToken(c)) return Store.unauthorized();
        Store.User u = Store.user(c);
        String keyword = first(c, "keyword", "applicationname", "searchkey");
        JsonArray list = new JsonArray();
        for (Store.App a : Store.APPS.values()) {
            if (keyword == null || a.name.contains(keyword) || a.key.contains(keyword)) list.add(Store.appJson(a, u));
        }
        return ok(of("applicationlist", list, "total", list.size()));
    }

    private static Object agreementPage(BackendServer.Call c) {
        boolean privacy = c.path.endsWith("privacy.html");
        String title = privacy ? "隐私政策" : "服务协议";
        String body = privacy ? "我们仅在提供服务所必需的范围内收集和使用您的个人信息。" : "使用本应用即表示您同意遵守本服务协议。";
        return new BackendServer.Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>版本 " + Store.agreementVersion + "</p><p>" + body + "</p></body></html>", "text/html;charset=utf-8");
    }

    /** The user's units: its own, then the base unit above it. */
    private static List<String> units(Store.User u) {
        String base = Store.OUS.get(u.ouGuid)[1];
        return base.isEmpty() ? List.of(u.ouGuid) : List.of(u.ouGuid, base);
    }

    private static JsonObject platform(String ou) {
        return of("platformcode", ou, "platformname", Store.OUS.get(ou)[0], "platformurl", BackendServer.base() + "rest/mobile/");
    }

    private static JsonObject unitOrg(String ou) {
        return of("groupguid", ou, "unitorgname", Store.OUS.get(ou)[0]);
    }

    // endregion

    // region notices and messages

    /** The corner numbers of the apps (typestr: their keys, comma-separated; none: all). */
    private static Object cornerCounts(BackendServer.Call c) {
        return withUser(c, u -> {
            String types = c.param("typestr");
            JsonArray list = new JsonArray();
            for (Store.App a : Store.APPS.values()) {
                if (types != null && !types.isEmpty() && !("," + types + ",").contains("," + a.key + ",")) continue;
                int count = "notice".equals(a.key) ? unread(u) : "contacts".equals(a.key) ? unreadMessages(u) : 0;
                list.add(of("type", a.key, "count", count, "applicationguid", a.guid));
            }
            return ok(of("cornerlist", list));
        });
    }

    private static Store.Notice find(String guid) {
        for (Store.Notice n : Store.NOTICES) if (n.guid.equals(guid)) return n;
        return null;
    }

    private static boolean putOff(Store.User u, String guid) {
        Long until = LATER.get(u.guid + "|" + guid);
        return until != null && until > Store.now();
    }

    static int unread(Store.User u) {
        int n = 0;
        for (Store.Notice x : Store.NOTICES) if (!u.readNotices.contains(x.guid)) n++;
        return n;
    }

    static int unreadMessages(Store.User u) {
        int n = 0;
        for (Store.Message m : Store.MESSAGES) if (m.userGuid.equals(u.guid) && !m.read && !m.deleted) n++;
        return n;
    }

    static JsonArray messages(Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Message m : Store.MESSAGES) {
            if (m.userGuid.equals(u.guid) && !m.deleted && !m.read) list.add(of("guid", m.guid, "title", m.title, "date", m.time));
        }
        return list;
    }

    /** listallnotice_v7: the notices of the channel, paged, top ones first; those read are left out, those put off until due. */
    private static Object notices(BackendServer.Call c) {
        return withUser(c, u -> {
            int page = Math.max(1, parse(c.param("currentpageindex"), 1));
            int size = Math.max(1, parse(first(c, "pagesize", "currentpagesize"), 10));
            List<Store.Notice> due = new ArrayList<>();
            java.util.function.Predicate<Store.Notice> shown = n -> !putOff(u, n.guid) && !u.readNotices.contains(n.guid);
            for (Store.Notice n : Store.NOTICES) if (n.top && shown.test(n)) due.add(n);
            for (Store.Notice n : Store.NOTICES) if (!n.top && shown.test(n)) due.add(n);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(due.size(), page * size); i++) {
                Store.Notice n = due.get(i);
                JsonObject push = of("url", BackendServer.base() + "h5/notice/index.html?guid=" + n.guid, "urltype", "1",
                        "title", n.title, "content", n.content, "icon", "", "androidenter", "", "iosenter", "");
                push.add("params", new JsonArray());
                JsonObject o = of("messageguid", n.guid, "fromusername", "系统管理员", "istop", n.top ? 1 : 0, "isenable", 1,
                        "typeid", n.typeId, "typename", n.typeName, "sendtime", n.time, "moduleguid", "app-002", "tips", "",
                        "status", u.readNotices.contains(n.guid) ? "1" : "0");
                o.add("pushinfo", push);
                list.add(o);
            }
            return ok(of("infolist", list, "total", due.size()));
        });
    }

    /** help_noticelist: maintenance notices in force and current activities; unread=1 leaves out those read. */
    private static Object helpList(BackendServer.Call c) {
        Store.User u = Store.user(c);
        boolean unreadOnly = "1".equals(c.param("unread"));
        JsonArray notices = new JsonArray();
        JsonArray activities = new JsonArray();
        for (Store.Notice n : Store.HELP) {
            if (unreadOnly && u != null && u.readHelp.contains(n.guid)) continue;
            // nowlev: the item's place in its list
            JsonObject o = of("id", n.guid, "content", n.content, "startdate", n.time);
            if ("maintenance".equals(n.typeName)) {
                o.addProperty("nowlev", String.valueOf(notices.size() + 1));
                notices.add(o);
            }
            if ("activity".equals(n.typeName)) {
                o.addProperty("nowlev", String.valueOf(activities.size() + 1));
                o.addProperty("targetlink", "");
                o.addProperty("imgcontent", "");
                o.addProperty("iscanclick", "0");
                activities.add(o);
            }
        }
        return ok(of("noticelist", notices, "activitylist", activities, "noticerate", "0"));
    }

    // endregion

    /** .../afts|mdn/file|img/{id}[/{zoom}]: an uploaded file by its id. */
    private static Object media(BackendServer.Call c) {
        String[] parts = c.path.replaceAll("^.*/(afts|mdn)/(file|img)/", "").split("/");
        byte[] data;
        synchronized (Store.class) {
            data = Store.FILES.get(java.net.URLDecoder.decode(parts[0], java.nio.charset.StandardCharsets.UTF_8));
        }
        return data == null ? new BackendServer.Reply(404, "no such file", "text/plain")
                : new BackendServer.Reply(200, data, "application/octet-stream");
    }

    /** name, province, latitude, longitude of the places the reverse geocoder knows. */
    private static final String[][] PLACES = {
            {"北京市", "北京市", "东城区", "39.9042", "116.4074"},
            {"上海市", "上海市", "黄浦区", "31.2304", "121.4737"},
            {"广州市", "广东省", "越秀区", "23.1291", "113.2644"},
            {"武汉市", "湖北省", "江岸区", "30.5928", "114.3055"},
            {"苏州市", "江苏省", "姑苏区", "31.2990", "120.5853"},
    };

    /** Baidu-style reverse geocoding (location=lat,lng): the nearest known place. */
    private static Object geocode(BackendServer.Call c) {
        // Unlike Baidu's reverse geocoding service, which resolves the actual address at the given
        // coordinates, this stub reads only the location parameter and always answers with the
        // nearest of the five fixed places in PLACES, by straight-line distance in degrees, with
        // an empty street. Any point, even one far outside China, therefore comes back as one of
        // those cities, with country always 中国.
        String[] at = String.valueOf(c.param("location")).split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(at[0]);
            lng = Double.parseDouble(at[1]);
        } catch (RuntimeException e) {
            return of("status", 2, "message", "Parameter Invalid");
        }
        String[] best = PLACES[0];
        for (String[] p : PLACES) {
            double d = Math.hypot(Double.parseDouble(p[3]) - lat, Double.parseDouble(p[4]) - lng);
            if (d < Math.hypot(Double.parseDouble(best[3]) - lat, Double.parseDouble(best[4]) - lng)) best = p;
        }
        JsonObject component = of("country", "中国", "province", best[1], "city", best[0], "district", best[2], "street", "");
        JsonObject result = of("formatted_address", best[1] + (best[1].equals(best[0]) ? "" : best[0]) + best[2],
                "addressComponent", component);
        result.add("location", of("lat", lat, "lng", lng));
        return of("status", 0, "result", result);
    }

    // region updates and uploads

    static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i].replaceAll("\\D", ""), 0) : 0;
            int q = i < y.length ? parse(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /**
     * The newest release, compared with the version the app sends (its appversion, else the Version
     * of its MobileFrame-Info header); forced when a release newer than the app's is forced.
     */
    private static Object update(BackendServer.Call c) {
        String current = first(c, "appversion", "version", "versionname");
        String info = c.headers.get("mobileframe-info");
        if (current == null && info != null && info.trim().startsWith("{")) {
            JsonObject frame = com.google.gson.JsonParser.parseString(info).getAsJsonObject();
            if (frame.has("Version")) current = frame.get("Version").getAsString();
        }
        String[] latest;
        boolean forced = false;
        synchronized (Store.class) {
            latest = Store.RELEASES.get(Store.RELEASES.size() - 1);
            for (String[] r : Store.RELEASES) forced |= (current == null || compare(current, r[0]) < 0) && "1".equals(r[1]);
        }
        boolean newer = current == null || compare(current, latest[0]) < 0;
        return ok(of("isupdate", newer ? "1" : "0", "versionname", latest[0], "downloadurl", BackendServer.base() + "static/app-release.apk",
                "updatecontent", latest[2], "isforce", forced ? "1" : "0"));
    }

    private static Object upload(BackendServer.Call c, String kind) {
        JsonObject record = c.body.deepCopy();
        record.addProperty("kind", kind);
        record.addProperty("receivedat", Store.time(Store.now()));
        Store.User u = Store.user(c);
        if (u != null) record.addProperty("uploader", u.guid);
        if (c.files.isEmpty() && record.size() <= 3) return fail("没有上传内容");
        JsonArray ids = new JsonArray();
        synchronized (Store.class) {
            for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
                String id = Store.guid().replace("-", "");
                Store.FILES.put(id, f.getValue());
                record.addProperty("file:" + f.getKey(), id);
                ids.add(id);
            }
            Store.UPLOADS.add(record);
        }
        return ok(of("rowguid", Store.guid(), "fileids", ids));
    }

    private static Object deviceNum(BackendServer.Call c) {
        return withUser(c, u -> {
            String num = first(c, "devicenum", "devicenumber", "deviceid", "token");
            if (num == null) return fail("设备号为空");
            u.deviceNum = num;
            return ok();
        });
    }

    // endregion
}
