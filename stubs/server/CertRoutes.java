/*
 * Part of the backend stand-in (see BackendServer): the certificate server. Requests and answers
 * are Base64 of JSON text (app.netutil.NetUtils), posted to interface_url + the NetApi member's
 * name (app.mkey.sof.core.netutil.CaNetService); resultCode "0000" is success (NetResultVo). Its
 * own CA key (SM2, BouncyCastle) issues X.509 certificates for the PKCS#10 requests that the app
 * submits, and it keeps each certificate's status: renewed, delayed, revoked. The app fills the
 * NetApi fields in its own order, so the server finds the request, the certificate number, the
 * application number and the user's access token by what the values are, not by field name.
 */
package server;

import static server.BackendServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class CertRoutes {

    private CertRoutes() {
    }

    static final String SUCCESS = "0000";

    static final class Cert {
        final String certNo;
        final String applicationNo;
        final String owner;
        final String subject;
        byte[] der;
        Date notAfter;
        /** "1" valid, "2" revoked */
        String state = "1";
        String revokeReason = "";
        /** The device container the application came from (its sessionId). */
        String container = "";
        final JsonObject info = new JsonObject();

        Cert(String certNo, String applicationNo, String owner, String subject) {
            this.certNo = certNo;
            this.applicationNo = applicationNo;
            this.owner = owner;
            this.subject = subject;
        }
    }

    /** An application: "1" submitted, "2" certificate issued, "3" refused. */
    static final class Application {
        final String no;
        final String owner;
        String state = "1";
        String certNo = "";
        String reason = "";

        Application(String no, String owner) {
            this.no = no;
            this.owner = owner;
        }
    }

    private static final Provider BC = new BouncyCastleProvider();
    private static final Map<String, Cert> CERTS = new LinkedHashMap<>();
    private static final Map<String, Application> APPLICATIONS = new LinkedHashMap<>();
    private static KeyPair caKey;
    private static X509CertificateHolder caCert;
    /** Certificate numbers are serials far above key sizes and month counts, which share the fields. */
    private static long serial = 880_000_000L;

    private static synchronized void ensureCa() {
        if (caCert != null) return;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), Store.RANDOM);
            caKey = g.generateKeyPair();
            // a short name: the app exports a certificate through a 351-byte buffer
            // (CertManager.exportCertificate), which the certificates issued for short subjects fit
            X500Name name = new X500Name("CN=Local CA,C=CN");
            Date from = new Date(Store.now() - 3600_000L);
            X509v3CertificateBuilder b = new X509v3CertificateBuilder(name, BigInteger.ONE, from, months(from, 120), name,
                    org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded()));
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            caCert = b.build(signer());
        } catch (Exception e) {
            throw new IllegalStateException("CA key", e);
        }
    }

    private static ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(caKey.getPrivate());
    }

    private static Date months(Date from, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.MONTH, n);
        return c.getTime();
    }

    static void register() {
        for (String apply : new String[]{"applyCertificate", "applyEnterpriseCertificate", "reapplyUserCert", "reapplyEnterpriseCert"}) {
            route("mcert/" + apply, c -> answer(c, CertRoutes::apply));
        }
        for (String progress : new String[]{"queryProgress", "queryUser", "loginSync"}) {
            route("mcert/" + progress, c -> answer(c, CertRoutes::progress));
        }
        for (String query : new String[]{"queryCertificate", "downloadCertificate", "checkUserStatus", "queryEnterprise"}) {
            route("mcert/" + query, c -> answer(c, CertRoutes::query));
        }
        route("mcert/renewCertificate", c -> answer(c, CertRoutes::renew));
        // the key SDK's update request (CertManager.UpdatePublicKey): certificate number, the new key's PKCS#10
        route("mcert/activateDevice", c -> answer(c, CertRoutes::renew));
        route("mcert/delayCertificate", c -> answer(c, CertRoutes::delay));
        // the key SDK's delay request (CertManager.sendDelayRequest): certificate number, months as userCategory
        route("mcert/bindDevice", c -> answer(c, CertRoutes::delay));
        route("mcert/revokeCertificate", c -> answer(c, CertRoutes::revoke));
        // two-party SM2: the server's half of threshold keys (see partKey, coSign, coDecrypt)
        route("mcert/unbindDevice", c -> answer(c, CertRoutes::partKey));
        route("mcert/queryStatusSync", c -> answer(c, CertRoutes::coSign));
        route("mcert/sendRequest", c -> answer(c, CertRoutes::coDecrypt));
        // the key SDK's holder-info change (UpdateCertInfoCallback): certificate number, the new holder
        route("mcert/registerUser", c -> answer(c, CertRoutes::reissue));
        route("mcert/registerEnterprise", c -> answer(c, CertRoutes::reissue));
        // the key SDK's reissue on a new container (补办, CertManager.requestUserReapply / requestEnterpriseReapply)
        route("mcert/uploadUserInfo", c -> answer(c, CertRoutes::reapply));
        route("mcert/modifyEnterprise", c -> answer(c, CertRoutes::reapply));
        for (String update : new String[]{"modifyUser", "updateUser", "updateEnterprise", "createEnterprise"}) {
            route("mcert/" + update, c -> answer(c, CertRoutes::updateInfo));
        }
        route("mcert/checkVersion", c -> answer(c, r -> result(SUCCESS, "已是最新版本", "parameter", "version=" + PortalRoutes.latestVersion())));
        route("mcert/sendSmsCode", c -> answer(c, CertRoutes::sendSms));
        route("mcert/checkSmsCode", c -> answer(c, CertRoutes::checkSms));
        // the key SDK's log upload (LogTimeUploadService): the zip of its key operations, kept as an upload
        route("mcert/uploadLog", CertRoutes::uploadLog);
        route("mcert/getCaCert", c -> answer(c, r -> {
            ensureCa();
            return result(SUCCESS, "成功", "signCert", b64(encoded(caCert)));
        }));
    }

    interface Handler {
        JsonObject apply(JsonObject request) throws Exception;
    }

    /** Reads the Base64 JSON request, runs handler, and answers in Base64 JSON. */
    private static Object answer(BackendServer.Call c, Handler handler) {
        JsonObject request;
        try {
            String raw = c.raw.trim();
            request = raw.startsWith("{") ? c.body
                    : JsonParser.parseString(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return encode(result("9001", "请求格式错误"));
        }
        JsonObject out;
        try {
            synchronized (CertRoutes.class) {
                out = handler.apply(request);
            }
        } catch (Exception e) {
            out = result("9999", "处理失败: " + e.getMessage());
        }
        return new BackendServer.Reply(200, encode(out), "text/plain;charset=utf-8");
    }

    private static String encode(JsonObject o) {
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject result(String code, String desc, String... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultDesc", desc);
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String... names) {
        for (String n : names) {
            if (o.has(n) && !o.get(n).isJsonNull()) {
                String v = o.get(n).isJsonPrimitive() ? o.get(n).getAsString() : o.get(n).toString();
                if (!v.isEmpty()) return v;
            }
        }
        return null;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] encoded(X509CertificateHolder h) throws java.io.IOException {
        return h.getEncoded();
    }

    /** The string values of the request's fields (one level into nested objects). */
    private static java.util.List<String> values(JsonObject r) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : r.entrySet()) {
            com.google.gson.JsonElement v = e.getValue();
            if (v.isJsonPrimitive()) out.add(v.getAsString());
            else if (v.isJsonObject()) {
                for (Map.Entry<String, com.google.gson.JsonElement> n : v.getAsJsonObject().entrySet()) {
                    if (n.getValue().isJsonPrimitive()) out.add(n.getValue().getAsString());
                }
            }
        }
        return out;
    }

    /** Who the request is for: the user whose access token it carries, else the user it names. */
    private static String owner(JsonObject r) {
        synchronized (Store.class) {
            for (String v : values(r)) {
                Store.Token t = Store.TOKENS.get(v);
                if (t != null && !t.revoked && t.expires > Store.now()) return t.userGuid;
            }
        }
        String who = str(r, "mobile", "mobileNo", "telNumber", "nationalIdNo");
        if (who == null && r.has("user") && r.get("user").isJsonObject()) {
            who = str(r.getAsJsonObject("user"), "mobile", "cardNo");
        }
        if (who == null && r.has("enterprise") && r.get("enterprise").isJsonObject()) {
            who = str(r.getAsJsonObject("enterprise"), "contactMoblie", "entCreditCode");
        }
        Store.User u = Store.find(who);
        if (u == null && who != null) {
            for (Store.User x : Store.USERS.values()) if (x.idCard.equals(who)) u = x;
        }
        return u != null ? u.guid : who == null ? "" : who;
    }

    /** The PKCS#10 request among the request's values (Base64 DER or PEM), checked by its signature. */
    private static PKCS10CertificationRequest csr(JsonObject r) throws Exception {
        boolean sawRequest = false;
        for (String v : values(r)) {
            String text = v.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            if (text.length() < 100 || !text.matches("[A-Za-z0-9+/=]+")) continue;
            PKCS10CertificationRequest req;
            try {
                req = new PKCS10CertificationRequest(Base64.getDecoder().decode(text));
                req.getSubjectPublicKeyInfo().getAlgorithm();
            } catch (Exception notARequest) {
                continue;
            }
            sawRequest = true;
            if (req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(req.getSubjectPublicKeyInfo()))) {
                return req;
            }
        }
        throw new IllegalArgumentException(sawRequest ? "证书请求签名无效" : "缺少证书请求");
    }

    private static X509CertificateHolder issue(X500Name subject, org.bouncycastle.asn1.x509.SubjectPublicKeyInfo key,
                                               Date from, Date to) throws Exception {
        ensureCa();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(caCert.getSubject(), BigInteger.valueOf(++serial), from, to,
                subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        return b.build(signer());
    }

    private static JsonObject certResult(Cert cert, Application app) {
        return result(SUCCESS, "成功", "applicationNo", app == null ? cert.applicationNo : app.no,
                "applicationState", app == null ? "2" : app.state, "certNo", cert.certNo, "signCert", b64(cert.der),
                "mkeyState", cert.state, "pubKeyBlobType", "2");
    }

    private static JsonObject apply(JsonObject r) throws Exception {
        PKCS10CertificationRequest req;
        String owner = owner(r);
        Application app = new Application("AP" + (Store.now() % 100000000) + Store.digits(4), owner);
        APPLICATIONS.put(app.no, app);
        try {
            req = csr(r);
        } catch (IllegalArgumentException e) {
            app.state = "3";
            app.reason = e.getMessage();
            return result("1001", e.getMessage(), "applicationNo", app.no, "applicationState", app.state);
        }
        // the months: a user's application sends them as validity, an enterprise's as deviceType
        int validity = PortalRoutes.parse(str(r, "validity", "deviceType"), 0);
        if (validity < 1 || validity > 120) validity = 12;
        Date from = new Date(Store.now() - 60_000L);
        X509CertificateHolder h = issue(req.getSubject(), req.getSubjectPublicKeyInfo(), from, months(from, validity));
        Cert cert = new Cert(h.getSerialNumber().toString(), app.no, owner, req.getSubject().toString());
        cert.der = h.getEncoded();
        cert.notAfter = h.getNotAfter();
        for (String k : new String[]{"user", "enterprise"}) if (r.has(k)) cert.info.add(k, r.get(k));
        cert.container = str(r, "sessionId");
        CERTS.put(cert.certNo, cert);
        app.state = "2";
        app.certNo = cert.certNo;
        return certResult(cert, app);
    }

    private static Application application(JsonObject r) {
        for (String v : values(r)) if (APPLICATIONS.containsKey(v)) return APPLICATIONS.get(v);
        return null;
    }

    /**
     * An application's state and certificate; asked before any application exists, the CA's
     * terms: the public-key structure it takes (pubKeyBlobType 2: a complete PKCS#10 request, the type CertManager.generateCsr asks the key for).
     */
    private static JsonObject progress(JsonObject r) {
        Application app = application(r);
        if (app == null) {
            // no application named: the holder on record for a valid certificate of the container named
            JsonObject o = result(SUCCESS, "可以申请", "applicationState", "0", "pubKeyBlobType", "2");
            Cert held = null;
            for (Cert c : CERTS.values()) if ("1".equals(c.state) && c.container != null && values(r).contains(c.container)) held = c;
            for (String k : new String[]{"user", "enterprise"}) if (held != null && held.info.has(k)) o.add(k, held.info.get(k));
            return o;
        }
        Cert cert = CERTS.get(app.certNo);
        return cert != null ? certResult(cert, app)
                : result(SUCCESS, app.reason.isEmpty() ? "处理中" : app.reason, "applicationNo", app.no, "applicationState", app.state);
    }

    /** The certificate the request names: by its number (decimal or hex), else by its application. */
    private static Cert cert(JsonObject r) {
        for (String v : values(r)) if (CERTS.containsKey(v)) return CERTS.get(v);
        // the key SDK names a certificate by its serial number in hex (CertInfo.getSerial, as the pages list it)
        for (String v : values(r)) {
            Cert c = v.matches("[0-9A-Fa-f]{1,32}") ? CERTS.get(new BigInteger(v, 16).toString()) : null;
            if (c != null) return c;
        }
        Application app = application(r);
        return app == null ? null : CERTS.get(app.certNo);
    }

    private static JsonObject query(JsonObject r) {
        Cert c = cert(r);
        // no certificate named: the key SDK's start and apply steps ask for the device and
        // application state (normal, 0) and a number for the coming application
        if (c == null) return result(SUCCESS, "成功", "mkeyState", "0", "applicationState", "0",
                "applicationNo", "AP" + (Store.now() % 100000000) + Store.digits(4));
        if ("1".equals(c.state) && c.notAfter.getTime() < Store.now()) c.state = "3";
        JsonObject o = certResult(c, null);
        if (!"1".equals(c.state)) {
            o.addProperty("resultCode", "2".equals(c.state) ? "1004" : "1005");
            o.addProperty("resultDesc", "2".equals(c.state) ? "证书已注销" : "证书已过期");
        }
        return o;
    }

    /**
     * A renewal: the certificate named, still valid on record, is replaced by one for the new key of
     * the request's PKCS#10 (its signature checked, the key not the old one), under the subject on
     * record, for the months asked; the old one is revoked. Without a request: a delay (same key).
     */
    private static JsonObject renew(JsonObject r) throws Exception {
        Cert old = cert(r);
        if (old == null) return result("1003", "证书不存在");
        if ("2".equals(old.state)) return result("1004", "证书已注销");
        PKCS10CertificationRequest req;
        try {
            req = csr(r);
        } catch (IllegalArgumentException sameKey) {
            return delay(r);
        }
        X509CertificateHolder h = new X509CertificateHolder(old.der);
        if (h.getSubjectPublicKeyInfo().equals(req.getSubjectPublicKeyInfo())) return result("1011", "更新证书须使用新密钥");
        int months = PortalRoutes.parse(str(r, "validity", "operator"), 12);
        Date from = new Date(Store.now() - 60_000L);
        return certResult(successor(old, issue(h.getSubject(), req.getSubjectPublicKeyInfo(), from,
                months(from, months < 1 || months > 120 ? 12 : months)), "renewed"), null);
    }

    /**
     * A reissue for a new container (the old one lost): a renewal for the new key, when the holder
     * the request names is the one on record; the new certificate belongs to the new container (tag).
     */
    private static JsonObject reapply(JsonObject r) throws Exception {
        Cert old = cert(r);
        String named = holderName(r);
        if (old != null && named != null && holderName(old.info) != null && !named.equals(holderName(old.info))) {
            return result("1012", "持有人信息不符");
        }
        JsonObject out = renew(r);
        Cert issued = out.has("certNo") ? CERTS.get(out.get("certNo").getAsString()) : null;
        if (issued != null && issued != old && str(r, "tag") != null) issued.container = str(r, "tag");
        return out;
    }

    /** The holder's name in a request or a certificate's record: the user's, else the enterprise's. */
    private static String holderName(JsonObject o) {
        for (String k : new String[]{"user", "enterprise", "updatedEnterprise"}) {
            if (o.has(k) && o.get(k).isJsonObject()) return str(o.getAsJsonObject(k), "userName", "entName");
        }
        return null;
    }

    /** Same key and subject, validity extended (from the old end date) by the months asked. */
    private static JsonObject delay(JsonObject r) throws Exception {
        Cert old = cert(r);
        if (old == null) return result("1003", "证书不存在");
        if ("2".equals(old.state)) return result("1004", "证书已注销");
        X509CertificateHolder h = new X509CertificateHolder(old.der);
        int months = PortalRoutes.parse(str(r, "validity", "months", "userCategory"), 12);
        Date base = h.getNotAfter().getTime() > Store.now() ? h.getNotAfter() : new Date();
        X509CertificateHolder n = issue(h.getSubject(), h.getSubjectPublicKeyInfo(), new Date(Store.now() - 60_000L), months(base, months));
        return certResult(successor(old, n, "delayed"), null);
    }

    /** Stores the certificate that replaces old (same application, holder and container) and revokes old. */
    private static Cert successor(Cert old, X509CertificateHolder n, String reason) throws java.io.IOException {
        Cert cert = new Cert(n.getSerialNumber().toString(), old.applicationNo, old.owner, n.getSubject().toString());
        cert.der = n.getEncoded();
        cert.notAfter = n.getNotAfter();
        cert.container = old.container;
        for (String k : new String[]{"user", "enterprise"}) if (old.info.has(k)) cert.info.add(k, old.info.get(k));
        CERTS.put(cert.certNo, cert);
        Application app = APPLICATIONS.get(old.applicationNo);
        if (app != null) app.certNo = cert.certNo;
        old.state = "2";
        old.revokeReason = reason;
        return cert;
    }

    private static JsonObject revoke(JsonObject r) {
        Cert c = cert(r);
        if (c == null) return result("1003", "证书不存在");
        if ("2".equals(c.state)) return result("1004", "证书已注销");
        c.state = "2";
        c.revokeReason = String.valueOf(str(r, "revokeReason", "reason"));
        return result(SUCCESS, "注销成功", "certNo", c.certNo, "mkeyState", c.state);
    }

    private static JsonObject updateInfo(JsonObject r) {
        Cert c = cert(r);
        // before the first certificate the key SDK reports the holder that its request will name
        if (c == null && (r.has("user") || r.has("enterprise"))) return result(SUCCESS, "登记成功");
        if (c == null) return result("1003", "证书不存在");
        for (String k : new String[]{"user", "enterprise"}) if (r.has(k)) c.info.add(k, r.get(k));
        for (String k : new String[]{"name", "mobile", "email", "contactName", "contactTel", "contactEmail"}) {
            if (str(r, k) != null) c.info.addProperty(k, str(r, k));
        }
        return result(SUCCESS, "更新成功", "certNo", c.certNo);
    }

    /**
     * A holder-info change: the holder on record is updated and the certificate named is re-issued
     * for the same key and end date under the new holder's name; the old one is revoked.
     */
    private static JsonObject reissue(JsonObject r) throws Exception {
        Cert old = cert(r);
        if (old != null && "2".equals(old.state)) return result("1004", "证书已注销");
        JsonObject out = updateInfo(r);
        if (old == null) return out;
        String name = holderName(r);
        X509CertificateHolder h = new X509CertificateHolder(old.der);
        org.bouncycastle.asn1.x500.X500NameBuilder b = new org.bouncycastle.asn1.x500.X500NameBuilder();
        if (name != null) b.addRDN(org.bouncycastle.asn1.x500.style.BCStyle.CN, name);
        for (org.bouncycastle.asn1.x500.RDN rdn : h.getSubject().getRDNs()) {
            if (name == null || !org.bouncycastle.asn1.x500.style.BCStyle.CN.equals(rdn.getFirst().getType())) b.addMultiValuedRDN(rdn.getTypesAndValues());
        }
        X509CertificateHolder n = issue(b.build(), h.getSubjectPublicKeyInfo(), new Date(Store.now() - 60_000L), h.getNotAfter());
        return certResult(successor(old, n, "holder changed"), null);
    }

    private static Object uploadLog(BackendServer.Call c) {
        byte[] log = c.files.get("log");
        if (log == null) return new BackendServer.Reply(400, encode(result("9001", "缺少日志")), "text/plain;charset=utf-8");
        JsonObject record = new JsonObject();
        record.addProperty("kind", "mkeylog");
        record.addProperty("receivedat", Store.time(Store.now()));
        synchronized (Store.class) {
            String id = Store.guid().replace("-", "");
            Store.FILES.put(id, log);
            record.addProperty("file:log", id);
            Store.UPLOADS.add(record);
        }
        return encode(result(SUCCESS, "上传成功"));
    }

    /** Codes for numbers on the CA's whitelist: the seed users' numbers. */
    private static JsonObject sendSms(JsonObject r) {
        String mobile = str(r, "mobile", "mobileNo", "telNumber");
        if (mobile == null || Store.find(mobile) == null) return result("1006", "手机号不在白名单内");
        Store.sendSms(mobile, "ca");
        return result(SUCCESS, "发送成功");
    }

    private static JsonObject checkSms(JsonObject r) {
        String mobile = str(r, "mobile", "mobileNo", "telNumber");
        String refused = mobile == null ? "手机号为空" : Store.checkSms(mobile, "ca", str(r, "code", "smsCode", "verifyCode"), true);
        return refused == null ? result(SUCCESS, "验证成功") : result("1007", refused);
    }

    // region two-party SM2

    /*
     * The server keeps d2 per threshold number; the device keeps d1; the key pair's public key is
     * P = (d1*d2)^-1*G - G. Points travel Base64-encoded as 04||x||y (65 bytes) or x||y (64
     * bytes), numbers as 32 bytes big-endian.
     *   partKey:   P2 = d2^-1*G                       -> p1
     *   coSign:    Q1 = k1*G (data2), e (num)         -> r = (x(k3*Q1 + k2*G) + e) mod n,
     *              s2 = d2*k3, s3 = d2*(r + k2)          (the device: s = d1*k1*s2 + d1*s3 - r)
     *   coDecrypt: T1 = d1^-1*C1 (sign)               -> t2 = d2^-1*T1 (the device: T2 - C1 = [x2,y2])
     */
    private static final org.bouncycastle.asn1.x9.X9ECParameters SM2 = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
    private static final Map<String, BigInteger> PARTS = new LinkedHashMap<>();

    private static BigInteger random() {
        BigInteger k;
        do {
            k = new BigInteger(256, Store.RANDOM);
        } while (k.signum() == 0 || k.compareTo(SM2.getN()) >= 0);
        return k;
    }

    private static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        System.arraycopy(b, Math.max(0, b.length - 32), out, Math.max(0, 32 - b.length), Math.min(32, b.length));
        return out;
    }

    private static org.bouncycastle.math.ec.ECPoint point(String b64) {
        byte[] b = Base64.getDecoder().decode(b64);
        if (b.length == 64) {
            byte[] full = new byte[65];
            full[0] = 4;
            System.arraycopy(b, 0, full, 1, 64);
            b = full;
        }
        return SM2.getCurve().decodePoint(b);
    }

    private static String encode(org.bouncycastle.math.ec.ECPoint p, boolean withPrefix) {
        byte[] b = p.normalize().getEncoded(false);
        return b64(withPrefix ? b : java.util.Arrays.copyOfRange(b, 1, 65));
    }

    private static JsonObject partKey(JsonObject r) {
        String no = str(r, "tag");
        if (no == null) return result("1008", "缺少门限标识");
        BigInteger d2 = PARTS.computeIfAbsent(no, k -> random());
        return result(SUCCESS, "成功", "p1", encode(SM2.getG().multiply(d2.modInverse(SM2.getN())), true));
    }

    private static JsonObject coSign(JsonObject r) {
        BigInteger d2 = PARTS.get(String.valueOf(str(r, "signVersion")));
        if (d2 == null) return result("1009", "门限密钥不存在");
        org.bouncycastle.math.ec.ECPoint q1;
        BigInteger e;
        try {
            q1 = point(str(r, "data2"));
            e = new BigInteger(1, Base64.getDecoder().decode(str(r, "num")));
        } catch (RuntimeException bad) {
            return result("1010", "签名数据格式错误");
        }
        BigInteger n = SM2.getN();
        BigInteger rr;
        BigInteger k2;
        BigInteger k3;
        do {
            k2 = random();
            k3 = random();
            BigInteger x1 = q1.multiply(k3).add(SM2.getG().multiply(k2)).normalize().getAffineXCoord().toBigInteger();
            rr = x1.add(e).mod(n);
        } while (rr.signum() == 0);
        BigInteger s2 = d2.multiply(k3).mod(n);
        BigInteger s3 = d2.multiply(rr.add(k2)).mod(n);
        return result(SUCCESS, "成功", "r", b64(fixed(rr)), "s2", b64(fixed(s2)), "s3", b64(fixed(s3)));
    }

    private static JsonObject coDecrypt(JsonObject r) {
        BigInteger d2 = PARTS.get(String.valueOf(str(r, "sendData")));
        if (d2 == null) return result("1009", "门限密钥不存在");
        try {
            String t1 = str(r, "sign");
            boolean prefixed = Base64.getDecoder().decode(t1).length == 65;
            return result(SUCCESS, "成功", "t2", encode(point(t1).multiply(d2.modInverse(SM2.getN())), prefixed));
        } catch (RuntimeException bad) {
            return result("1010", "解密数据格式错误");
        }
    }

    // endregion

    // region for the portal's certificate pages

    static synchronized int count(String userGuid) {
        int n = 0;
        for (Cert c : CERTS.values()) if (ownedBy(c, userGuid) && "1".equals(c.state)) n++;
        return n;
    }

    static synchronized JsonArray list(String userGuid) {
        JsonArray a = new JsonArray();
        for (Cert c : CERTS.values()) {
            if (!ownedBy(c, userGuid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("certno", c.certNo);
            o.addProperty("subject", c.subject);
            o.addProperty("status", c.state);
            o.addProperty("enddate", Store.time(c.notAfter.getTime()));
            a.add(o);
        }
        return a;
    }

    private static boolean ownedBy(Cert c, String userGuid) {
        Store.User u = Store.USERS.get(userGuid);
        return c.owner.equals(userGuid) || (u != null && (c.owner.equals(u.mobile) || c.owner.equals(u.loginId)));
    }

    // endregion
}
