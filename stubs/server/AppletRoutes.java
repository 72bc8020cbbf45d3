/*
 * Part of the backend stand-in (see BackendServer): applets. The server holds each applet's files,
 * builds its package as a zip (fixed entry times, so the same files give the same bytes), answers
 * the detail calls with the package's real MD5 and serves the download (the authorize applet asks
 * the user's consent for an outside vendor's app); also the application details, the page
 * signature, static icons and the small H5 pages the portal links to.
 */
package server;

import static server.AuthRoutes.first;
import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class AppletRoutes {

    private AppletRoutes() {
    }

    /** Domains an applet's pages may be served from (system/signature checks them). */
    static final String SAFE_DOMAINS = "127.0.0.1,localhost";

    /** The help centre applet that the app's help dialog opens; not in the app centre's lists. */
    private static final Store.App HELP_CENTER = new Store.App("app-help", "helpcenter", "帮助中心", "2", "index.html", "帮助");
    /** The user centre applet that the main page's drawer shows for the platform's app type; not in the lists either. */
    private static final Store.App USER_CENTER = new Store.App("app-usercenter", "usercenter", "个人中心", "2", "index.html", "我的");
    /** The settings' devices applet: the signed-in user's trusted devices and the code that trusts a new one. */
    private static final Store.App DEVICE_LIST = new Store.App("app-devicelist", "devicelist", "我的设备", "2", "index.html", "设备");
    /** The consent applet that an outside vendor's app opens (mini_authorize), for the app and scopes of its query. */
    private static final Store.App AUTHORIZE = new Store.App("app-authorize", "authorize", "授权", "2", "index.html", "授权");

    static void register() {
        route("mp/getmpdetail", AppletRoutes::detail);
        route("mp/getcardmpdetail", AppletRoutes::cardDetail);
        route("appcenter/getapplicationdetail", AppletRoutes::applicationDetail);
        route("system/signature", AppletRoutes::signature);
        BackendServer.routeUnder("/applet/", AppletRoutes::download);
        BackendServer.routeUnder("/static/", AppletRoutes::icon);
        BackendServer.routeUnder("/h5/", AppletRoutes::page);
    }

    /** The files of an applet's package (its page, and index.js for Weex; card packages hold one card page). */
    static Map<String, byte[]> files(Store.App a, String card) {
        return files(a, card, null);
    }

    /** The package's files; the devices applet's page is u's own. */
    static Map<String, byte[]> files(Store.App a, String card, Store.User u) {
        String version = a.version;
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject plugin = of("moduleName", a.name, "appId", a.key, "indexURL", card == null ? "index.html" : "index.js",
                "minEJSVersion", "4.0.0", "version", version, "versionName", version, "miniH5Type", "1", "updateType", "1",
                "keepInMemory", "0", "keepInterval", a.keepInterval, "entry", card == null ? "index.html" : "index.js",
                "minEjsVersion", "4.0.0", "loadMode", "auto");
        plugin.add("window", of("navigationBarTitleText", a.name, "navigationStyle", "default"));
        JsonArray cards = new JsonArray();
        cards.add(a.key + "-card");
        plugin.add("cardList", cards);
        files.put("plugin.json", plugin.toString().getBytes(StandardCharsets.UTF_8));
        if (card == null) {
            files.put("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.name
                    + "</title></head><body><h1>" + a.name + "</h1><p>版本 " + version + "</p>" + devices(a, u) + consent(a) + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        files.put("index.js", ("module.exports = { name: '" + (card == null ? a.key : card) + "', title: '" + a.name + "' };\n")
                .getBytes(StandardCharsets.UTF_8));
        return files;
    }

    private static String devices(Store.App a, Store.User u) {
        if (a != DEVICE_LIST || u == null) return "";
        StringBuilder list = new StringBuilder("<ul>");
        for (String device : u.trustedDevices) list.append("<li>").append(device).append("</li>");
        return list.append("</ul><p>设备验证码 ").append(AuthRoutes.deviceCode(u)).append("</p>").toString();
    }

    /**
     * The authorize page's answer: agreed, it posts the consent to rest/oauth2/authorize through
     * stream.fetch (which carries the user's token), then gives auth.applyAuthResult the outcome and closes.
     */
    private static String consent(Store.App a) {
        if (a != AUTHORIZE) return "";
        return "<p>该应用申请获取你的公开信息（昵称、头像）</p><button onclick=\"answer('1')\">同意</button>"
                + "<button onclick=\"answer('0')\">拒绝</button><script>"
                + "var q = new URLSearchParams(location.search), port = 0, next = {};"
                + "window.JSBridge = {_handleMessageFromNative: function (r) { next[r.responseId](r.responseData); }};"
                + "function call(api, method, params, then) { next[++port] = then;"
                + " prompt('EpointJSBridge://' + api + ':' + port + '/' + method + '?' + JSON.stringify(params)); }"
                + "function result(success) { call('auth', 'applyAuthResult', {success: success}, function () { call('page', 'close', {}, function () {}); }); }"
                + "function answer(success) { if (success != '1') return result('0');"
                + " call('stream', 'fetch', {url: '" + BackendServer.base() + "rest/oauth2/authorize', method: 'POST',"
                + " headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: 'client_id=' + q.get('appkey') + '&scopes=' + q.get('scopes')},"
                + " function (r) { result(r.code == 1 && JSON.parse(r.result.data).status.code == 1 ? '1' : '0'); }); }"
                + "</script>";
    }

    static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                ZipEntry e = new ZipEntry(f.getKey());
                e.setTime(1_765_000_000_000L);
                zip.putNextEntry(e);
                zip.write(f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return Hex.toHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Store.App applet(String key) {
        Store.App a = HELP_CENTER.key.equals(key) ? HELP_CENTER : USER_CENTER.key.equals(key) ? USER_CENTER
                : DEVICE_LIST.key.equals(key) ? DEVICE_LIST : AUTHORIZE.key.equals(key) ? AUTHORIZE : Store.app(key);
        return a != null && "2".equals(a.type) ? a : null;
    }

    private static String url(Store.App a, String card) {
        return BackendServer.base() + "applet/" + a.key + "/" + a.version + (card == null ? "" : "/" + card) + ".zip";
    }

    private static Object detail(BackendServer.Call c) {
        Store.App a = applet(String.valueOf(first(c, "appkey", "appid")).replaceAll("\\.weex$", ""));
        if (a == null) return fail("小程序不存在或已下架");
        Store.User u = a == DEVICE_LIST ? Store.user(c) : null;
        if (a == DEVICE_LIST && u == null) return Store.unauthorized();
        JsonObject params = of("safedomain", SAFE_DOMAINS);
        return ok(of("appguid", a.guid, "appid", a.key, "appkeyalias", a.key, "name", a.name, "appname", a.name, "desc", a.name,
                "icon", Store.appJson(a, null).get("imgurl"), "desktopicon", Store.appJson(a, null).get("imgurl"),
                "isisv", a.isv.isEmpty() ? "0" : "1", "isv", a.isv, "minih5type", "1", "updatetype", "1", "version", a.version,
                "downloadurl", url(a, null) + (u == null ? "" : "?access_token=" + Store.token(c).access),
                "md5", md5(zip(files(a, null, u))), "params", params, "updatenow", "0",
                "filingnumber", a.filingNumber, "filingnumberqueryurl", ""));
    }

    /** A card is asked for by its applet's key, its own id ("<appkey>-card") or its weex id ("<appkey>.weex"). */
    private static Object cardDetail(BackendServer.Call c) {
        String key = String.valueOf(first(c, "appkey", "appid")).replaceAll("(-card|\\.weex)$", "");
        Store.App a = applet(key);
        if (a == null) return fail("小程序不存在或已下架");
        String card = first(c, "cardguid");
        if (card == null) card = a.key + "-card";
        if (!card.equals(a.key + "-card")) return fail("卡片不存在");
        return ok(of("appkey", a.key, "cardguid", card, "cardname", a.name, "downloadurl", url(a, card),
                "md5", md5(zip(files(a, card))), "isisv", a.isv.isEmpty() ? "0" : "1", "minih5type", "1", "updatetype", "1",
                "version", a.version, "params", new JsonObject()));
    }

    private static Object applicationDetail(BackendServer.Call c) {
        Store.App a = Store.app(first(c, "applicationguid", "appguid", "appkey"));
        if (a == null) return fail("应用不存在");
        Store.User u = Store.user(c);
        JsonObject o = of("added", u != null && u.myApps.contains(a.guid) ? "1" : "0", "appguid", a.guid, "appkey", a.key,
                "appkeyalias", a.key, "applicationdesc", a.name, "applicationguid", a.guid, "applicationname", a.name,
                "applicationtype", Integer.parseInt(a.type), "classifyname", a.classify, "imgurl", Store.appJson(a, u).get("imgurl"),
                "isisv", a.isv.isEmpty() ? 0 : 1, "safedomain", SAFE_DOMAINS, "source", "本地平台", "status", 1, "updown", 1,
                "version", a.version, "createdate", "2026-11-01 00:00:00",
                "updatedate", "2026-12-01 00:00:00", "updatedesc", "", "filingnumber", a.filingNumber, "filingnumberqueryurl", "");
        o.add("screenshot", new JsonArray());
        o.add("params", new JsonObject());
        return ok(o);
    }

    /** Signs "token&timestamp&appkey&noncestr&domain" with the server's SM2 key, for a safe domain only. */
    private static Object signature(BackendServer.Call c) {
        Store.App a = Store.app(c.param("appkey"));
        String domain = c.param("domain");
        if (a == null) return fail("应用不存在");
        String host = domain == null ? "" : domain.replaceAll("^[a-z]+://", "").replaceAll("[:/].*$", "");
        if (!("," + SAFE_DOMAINS + ",").contains("," + host + ",")) return fail("域名未授权");
        Store.Token t = Store.token(c);
        String token = t == null ? "" : t.access;
        String timestamp = String.valueOf(Store.now() / 1000);
        String nonce = Store.digits(16);
        String plain = token + "&" + timestamp + "&" + a.key + "&" + nonce + "&" + domain;
        try {
            X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(AuthRoutes.SM2_PRIVATE,
                    new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH())), Store.RANDOM));
            byte[] p = plain.getBytes(StandardCharsets.UTF_8);
            signer.update(p, 0, p.length);
            return ok(of("signature", Hex.toHexString(signer.generateSignature()), "noncestr", nonce, "timestamp", timestamp,
                    "publickey", AuthRoutes.SM2_PUBLIC_HEX));
        } catch (Exception e) {
            return fail("签名失败");
        }
    }

    /** /applet/<appkey>/<version>[/<card>].zip */
    private static Object download(BackendServer.Call c) {
        String[] parts = c.path.substring(c.path.indexOf("/applet/") + 8).replace(".zip", "").split("/");
        Store.App a = parts.length >= 2 ? applet(parts[0]) : null;
        if (a == null || !a.version.equals(parts[1])) return new BackendServer.Reply(404, "no such package", "text/plain");
        String card = parts.length > 2 ? parts[2] : null;
        if (card != null && !card.equals(a.key + "-card")) return new BackendServer.Reply(404, "no such card", "text/plain");
        Store.User u = a == DEVICE_LIST ? Store.user(c) : null;
        if (a == DEVICE_LIST && u == null) return new BackendServer.Reply(401, "sign in first", "text/plain");
        return new BackendServer.Reply(200, zip(files(a, card, u)), "application/zip");
    }

    /** /static/...png: an icon in a colour of its own name. */
    private static Object icon(BackendServer.Call c) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3C80E6 ^ (c.path.hashCode() & 0x3F3F3F);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return new BackendServer.Reply(500, "", "text/plain");
        }
        return new BackendServer.Reply(200, out.toByteArray(), "image/png");
    }

    /** /h5/notice/index.html[?guid=...]: the notice (or the notice list). */
    private static Object page(BackendServer.Call c) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通知公告</title></head><body>");
        String guid = c.param("guid");
        for (Store.Notice n : Store.NOTICES) {
            if (guid == null || guid.equals(n.guid)) {
                html.append("<h2>").append(n.title).append("</h2><p>").append(n.time).append("</p><p>").append(n.content).append("</p>");
            }
        }
        return new BackendServer.Reply(200, html.append("</body></html>").toString(), "text/html;charset=utf-8");
    }
}
