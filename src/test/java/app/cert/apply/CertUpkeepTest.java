/*
 * Tests the upkeep of a certificate that is already in a container: each test issues one through
 * CertManagerTest, then drives CertSdk or a CertService session, and reads the container's
 * certificate back with BouncyCastle to compare it with the one before. UpdateHost and
 * EnterpriseHost collect the SDK's callbacks into fields, and each callback counts down the host's
 * done latch. pinScreen starts the SDK's PIN page the way a real calling page would, so a test can
 * type the PIN into it. ca asks the backend's CA for its record of a serial, so the test can check
 * what the CA stored against what the app saved.
 */
package app.cert.apply;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import org.robolectric.RuntimeEnvironment;
import java.util.Calendar;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.CertService;
import base.frame.cert.sdk.helper.CertSdk;
import server.BackendServer;

import static app.cert.apply.CertManagerTest.step;
import static app.config2.ResultCode.SAR_CERT_EXIST;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upkeep of an issued certificate: the delay reaches stubs/server's CA, which issues
 * the delayed certificate (same key, later end) that the SDK saves into the container; a renewal
 * (CertSdk.updateCert) gets a certificate for a new key, a reissue (补办) one for the new key of a
 * new container, a holder-info change one under the new name, each stored by the CA and saved by the app.
 * Reading: the certificate's fields and the user's certificate list come from the
 * container's certificate, exported whole however long it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertUpkeepTest {

    /**
     * Runs once before any test in the class; every test needs the backend, both to issue
     * certificates and to answer ca queries.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void delayReachesTheCaWhichExtendsTheCertificate() throws Exception {
        // The default issue returns a Host whose container already holds an issued certificate;
        // the exported Base64 is parsed so its end date and key can be compared afterwards.
        CertManagerTest.Host host = CertManagerTest.issue();
        X509CertificateHolder before = CertManagerTest.certificate(host.certs.exportUserCert());
        CertSdk sdk = CertSdk.getInstance().setContext(host);

        step(host, () -> sdk.delayCert(12, "alice"));
        assertEquals(host.delayed.getResultDesc(), SAR_OK.getCode(), host.delayed.getResultCode());
        X509CertificateHolder delayed = CertManagerTest.certificate(host.certs.exportUserCert());
        // A later end date with the same public key shows that the certificate was extended on the
        // old key, not re-keyed.
        assertTrue(delayed.getNotAfter().after(before.getNotAfter()));
        assertEquals(before.getSubjectPublicKeyInfo(), delayed.getSubjectPublicKeyInfo());
    }

    /**
     * The four callbacks that carry an ApplyCertResultVo all go through updateCertCallBack, so
     * renewal, reissue, enterprise-info and user-info tests read one field. A status change
     * carries only a ResultVo, so it gets its own field.
     */
    static class UpdateHost extends CertManagerTest.Host implements UpdateCertCallBack, ReApplyUserCertCallBack, UpdateEntInfoCallBack,
            UpdateUserInfoCallBack, UpdateCertStatusCallBack {
        ApplyCertResultVo updated;
        ResultVo status;

        @Override
        public void updateCertCallBack(ApplyCertResultVo r) {
            updated = r;
            // The result is stored before the latch is counted down, so whatever waits on done
            // finds the field already set.
            done.countDown();
        }

        @Override
        public void reApplyUserCertCallBack(ApplyCertResultVo r) {
            updateCertCallBack(r);
        }

        @Override
        public void updateEntInfoCallBack(ApplyCertResultVo r) {
            updateCertCallBack(r);
        }

        @Override
        public void updateUserInfoCallBack(ApplyCertResultVo r) {
            updateCertCallBack(r);
        }

        @Override
        public void updateCertStatusCallBack(ResultVo r) {
            status = r;
            done.countDown();
        }
    }

    @Test
    public void renewalReachesTheCaWhichIssuesANewCertificate() throws Exception {
        UpdateHost host = new UpdateHost();
        // Each test issues under its own holder name. Issuing the same name again would replace
        // that holder's key but refuse a second certificate.
        CertManagerTest.issue(host, "dave");
        X509CertificateHolder before = CertManagerTest.certificate(host.certs.exportUserCert());

        step(host, () -> CertSdk.getInstance().setContext(host).updateCert(CertManagerTest.PIN, 12, "dave"));
        assertEquals(host.updated.getResultDesc(), SAR_OK.getCode(), host.updated.getResultCode());
        X509CertificateHolder renewed = CertManagerTest.certificate(host.certs.exportUserCert());
        // Unlike the delay, a renewal must bring a new serial and a new key pair but keep the same
        // subject.
        assertNotEquals(before.getSerialNumber(), renewed.getSerialNumber());
        assertNotEquals(before.getSubjectPublicKeyInfo(), renewed.getSubjectPublicKeyInfo());
        assertEquals(before.getSubject(), renewed.getSubject());
        // done: the container's change flag is cleared, so a holder-info change is not held back
        CertManager fresh = ServiceLocator.getProvider().getCertOperLogic().openSession(new CertManager(host));
        assertEquals(0, fresh.appDataStore.findContainer(fresh.appName, fresh.containerName2).getCertChangeFlag());

        // the CA's record: the renewed certificate is the one the app saved, the old one revoked
        JsonObject now = ca(renewed.getSerialNumber().toString());
        assertEquals("0000", now.get("resultCode").getAsString());
        assertEquals(Base64.getEncoder().encodeToString(renewed.getEncoded()), now.get("signCert").getAsString());
        // The CA answers "0000" for the certificate it now holds and "1004" for the one the
        // renewal replaced.
        assertEquals("1004", ca(before.getSerialNumber().toString()).get("resultCode").getAsString());
    }

    @Test
    public void reapplyIsRefusedWhileTheContainerHoldsACertificateAndReissuesInANewOne() throws Exception {
        UpdateHost host = new UpdateHost();
        CertManagerTest.issue(host, "erin");
        X509CertificateHolder lost = CertManagerTest.certificate(host.certs.exportUserCert());
        User user = new User();
        user.setUserName("erin");
        user.setMobile("13800000000");
        CertSdk sdk = CertSdk.getInstance().setContext(host);
        String serial = lost.getSerialNumber().toString();

        // The container still holds erin's certificate, so the reissue is refused with
        // SAR_CERT_EXIST before it reaches the CA.
        step(host, () -> sdk.reApplyUserCert(user, CertManagerTest.PIN, serial, "erin"));
        assertEquals(SAR_CERT_EXIST.getCode(), host.updated.getResultCode());

        // a new container, as on a new device: the CA reissues for its new key, the lost one revoked
        host.certs = MKeyFactory.getMKeyWithPinInstance().setContext(host).getCertOperInstance("A1", "erin-new", "SM2_1", 256, false);
        step(host, () -> sdk.reApplyUserCert(user, CertManagerTest.PIN, serial, "erin"));
        assertEquals(host.updated.getResultDesc(), SAR_OK.getCode(), host.updated.getResultCode());
        X509CertificateHolder reissued = CertManagerTest.certificate(host.certs.exportUserCert());
        // A reissue creates a new key, so the public key differs from the lost certificate's, and
        // the CA keeps only the new serial as valid.
        assertNotEquals(lost.getSubjectPublicKeyInfo(), reissued.getSubjectPublicKeyInfo());
        assertEquals("0000", ca(reissued.getSerialNumber().toString()).get("resultCode").getAsString());
        assertEquals("1004", ca(serial).get("resultCode").getAsString());
    }

    @Test
    public void holderInfoChangeReissuesTheCertificateUnderTheNewName() throws Exception {
        UpdateHost host = new UpdateHost();
        CertManagerTest.issue(host, "gina");
        X509CertificateHolder before = CertManagerTest.certificate(host.certs.exportUserCert());
        Enterprise ent = new Enterprise();
        // Only the enterprise name is set; the check below shows it becomes the certificate's CN.
        ent.setEntName("Gina Ltd");

        step(host, () -> CertSdk.getInstance().setContext(host).updateEntInfo(ent, CertManagerTest.PIN, "gina"));
        assertEquals(host.updated.getResultDesc(), SAR_OK.getCode(), host.updated.getResultCode());
        X509CertificateHolder after = CertManagerTest.certificate(host.certs.exportUserCert());
        // BouncyCastle renders the subject in its encoded order, here CN first and then C.
        assertEquals("CN=Gina Ltd,C=CN", after.getSubject().toString());
        // A holder-info change keeps the key and changes only the name, unlike a renewal.
        assertEquals(before.getSubjectPublicKeyInfo(), after.getSubjectPublicKeyInfo());
        assertEquals(Base64.getEncoder().encodeToString(after.getEncoded()),
                ca(after.getSerialNumber().toString()).get("signCert").getAsString());
    }

    @Test
    public void userInfoChangeAsksForThePinInThePopupAndRefusesAWrongOne() throws Exception {
        UpdateHost host = new UpdateHost();
        CertManagerTest.issue(host, "hugo");
        X509CertificateHolder before = CertManagerTest.certificate(host.certs.exportUserCert());
        User user = new User();
        user.setUserName("Hugo Chen");
        user.setMobile("13800000000");
        // The session is opened without a cached PIN, so the info change must ask for the PIN
        // through the SDK's popup.
        CertService certs = ServiceLocator.getProvider().getCertOperLogic().openSession(new CertManager(host));

        InputPinActivity popup = pinScreen(certs, () -> certs.updateUserInfoSimple(user, "hugo", host));
        // Per the code, the popup's root holds the PIN field at child 1 and the confirm button at
        // child 2.
        EditText pin = (EditText) popup.root.getChildAt(1);
        pin.setText("654321");
        popup.root.getChildAt(2).performClick();
        // Idling the main looper runs the work posted by the click, so the toast exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("PIN码校验失败"));
        // A wrong PIN stops the change before the CA: no callback arrives and the old certificate
        // is still valid ("0000").
        assertNull(host.updated);
        assertEquals("0000", ca(before.getSerialNumber().toString()).get("resultCode").getAsString());

        pin.setText(CertManagerTest.PIN);
        // The same popup takes a second attempt; clicking again with the right PIN sends the
        // change, and step waits for the callback.
        step(host, popup.root.getChildAt(2)::performClick);
        assertEquals(host.updated.getResultDesc(), SAR_OK.getCode(), host.updated.getResultCode());
        X509CertificateHolder after = CertManagerTest.certificate(host.certs.exportUserCert());
        assertEquals("CN=Hugo Chen,C=CN", after.getSubject().toString());
        assertEquals(Base64.getEncoder().encodeToString(after.getEncoded()),
                ca(after.getSerialNumber().toString()).get("signCert").getAsString());
        assertEquals("1004", ca(before.getSerialNumber().toString()).get("resultCode").getAsString());
    }

    @Test
    public void enterpriseInfoChangeByNameWithoutACachedPinAsksForIt() throws Exception {
        UpdateHost host = new UpdateHost();
        CertManagerTest.issue(host, "ivy");
        Enterprise ent = new Enterprise();
        ent.setEntName("Ivy Ltd");
        CertService certs = ServiceLocator.getProvider().getCertOperLogic().openSession(new CertManager(host));

        // Changing the enterprise info by name with no cached PIN also goes through the popup, so
        // the same pinScreen flow is used here.
        InputPinActivity popup = pinScreen(certs, () -> certs.updateEnterpriseInfoByName(ent, "ivy", host));
        ((EditText) popup.root.getChildAt(1)).setText(CertManagerTest.PIN);
        step(host, popup.root.getChildAt(2)::performClick);
        assertEquals(host.updated.getResultDesc(), SAR_OK.getCode(), host.updated.getResultCode());
    }

    /**
     * The enterprise callbacks are routed to the Host's user-certificate callbacks, so the Host's
     * fields (such as applied) serve both kinds of certificate.
     */
    static class EnterpriseHost extends CertManagerTest.Host implements GenEnterpriseCSRCallBack, ApplyEnterpriseCertCallBack {
        @Override
        public void genEnterpriseCSRCallBack(GenCSRResultVo r) {
            genUserCSRCallBack(r);
        }

        @Override
        public void applyEnterpriseCertCallBack(ApplyCertResultVo r) {
            applyUserCertCallBack(r);
        }
    }

    @Test
    public void anEnterpriseCertificateHoldsForTheMonthsAskedFor() throws Exception {
        EnterpriseHost host = new EnterpriseHost();
        MKeyWithPin key = MKeyFactory.getMKeyWithPinInstance().setContext(host);
        // The key has to be initialised for the app before a certificate-operation instance is
        // taken from it, so this step comes first.
        step(host, () -> key.initialize("alice", "B001", "token"));
        host.certs = key.getCertOperInstance("A1", "Kim Ltd", "SM2_1", 256, false);
        Enterprise ent = new Enterprise();
        ent.setEntName("Kim Ltd");
        CertSdk sdk = CertSdk.getInstance().setContext(host);
        // A CSR is generated into the container first; the application then asks the CA for a
        // certificate lasting 24 months.
        step(host, () -> sdk.genEnterpriseCSR(ent, CertManagerTest.PIN));
        step(host, () -> sdk.applyEnterpriseCert(ent, CertManagerTest.PIN, 24, CertManagerTest.PIN));
        assertEquals(host.applied.getResultDesc(), SAR_OK.getCode(), host.applied.getResultCode());

        X509CertificateHolder cert = CertManagerTest.certificate(host.certs.exportUserCert());
        // The expected end is the start plus 24 calendar months, computed in the default time
        // zone. The equality is exact to the millisecond, so the CA must add months the same way.
        Calendar end = Calendar.getInstance();
        end.setTime(cert.getNotBefore());
        end.add(Calendar.MONTH, 24);
        assertEquals(end.getTime(), cert.getNotAfter());
    }

    /** The SDK's PIN screen that the call opens from the calling screen, handed over as a page hands its own. */
    static InputPinActivity pinScreen(CertService certs, Runnable call) {
        // A plain Activity stands in for the caller's page, so the PIN page it starts can be
        // captured.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // as on a device, a page that the manifest does not declare cannot be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Giving the session the page as its context makes the SDK start its PIN page from that
        // page, where the page's shadow records it.
        certs.setContext(screen);
        call.run();
        // Returns the intent of the first page started since the call; it is null if the call
        // started none, which the assertion reports.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no PIN screen", asked);
        // The PIN page is built from the captured intent, so it receives whatever extras the SDK
        // put into it.
        return Robolectric.buildActivity(InputPinActivity.class, asked).setup().get();
    }

    /** The CA's answer to a certificate query, as the app's NetApi posts it (Base64 of JSON). */
    static JsonObject ca(String certNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.base() + "mcert/queryCertificate").openConnection();
        // Setting output on makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        // The request body is the Base64 of the JSON object, matching the way the comment above
        // says the app posts it.
        c.getOutputStream().write(Base64.getEncoder().encode(("{\"certNo\":\"" + certNo + "\"}").getBytes(StandardCharsets.UTF_8)));
        // Reading the input stream sends the request and waits for the answer.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The MIME decoder accepts line breaks inside the Base64, and trim drops any trailing
        // newline, before the decoded JSON is parsed.
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void statusChangeOnAFreshManagerReachesTheCa() throws Exception {
        UpdateHost host = new UpdateHost();
        CertManagerTest.issue(host, "carol");

        // The status change runs on a new session rather than the one that issued the certificate,
        // so it must find the certificate from the stored container.
        CertManager fresh = ServiceLocator.getProvider().getCertOperLogic().openSession(new CertManager(host));
        step(host, () -> fresh.updateCertStatus(1, "carol", host));
        assertEquals(host.status.getResultDesc(), SAR_OK.getCode(), host.status.getResultCode());
    }

    @Test
    public void readsFieldsAndListOfALongCertificate() throws Exception {
        // The CN is 128 characters long, which makes the certificate long enough to test that the
        // export returns it whole.
        String cn = "alice-" + "x".repeat(122);
        CertManagerTest.Host host = CertManagerTest.issue(new CertManagerTest.Host(), cn);
        byte[] exported = Base64.getDecoder().decode(host.certs.exportUserCert());
        // The exported bytes must parse as a whole certificate; a cut-off export would fail here.
        X509CertificateHolder cert = new X509CertificateHolder(exported);
        assertTrue(exported.length > 351);

        // From these checks: field 13 gives the subject CN, field 4 the issuer name, and field 3
        // the serial in hex.
        assertEquals(cn, host.certs.getCertInfo(13));
        assertEquals("Local CA", host.certs.getCertInfo(4));
        // The serial is compared in lower case, because BigInteger.toString(16) gives lower-case
        // hex.
        assertEquals(cert.getSerialNumber().toString(16), host.certs.getCertInfo(3).toLowerCase());

        // The user list is read from the SDK; its first entry must carry the same serial string
        // that field 3 gives.
        CertInfo listed = CertSdk.getInstance().getUserList().getCertList().get(0);
        assertEquals(host.certs.getCertInfo(3), listed.getSerial());
    }
}
