/*
 * Checks AuthTokenUtil's token by rebuilding it with the JDK alone: the token is split on "@", the
 * expiry is decoded from its third part, and the HmacSHA1 signature is computed again and
 * compared.
 */
package app.auth.token;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Tokens, AuthTokenUtil: name@HmacSHA1(key, msg)@msg, msg = Base64 of the expiry two minutes on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTokenUtilTest {

    @Test
    public void tokenCarriesNameSignatureAndExpiryTwoMinutesOn() throws Exception {
        String token = AuthTokenUtil.buildToken("alice", "secret");
        String[] parts = token.split("@");
        assertEquals(3, parts.length);
        assertEquals("alice", parts[0]);

        // The message arrives in the URL-safe alphabet; mapping "-" and "_" back to "+" and "/"
        // lets the standard decoder read it.
        String msg = parts[2].replace("-", "+").replace("_", "/");
        long expiry = Long.parseLong(new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8));
        long now = java.util.Calendar.getInstance().getTimeInMillis() / 1000;
        // The expiry is in seconds; a window of 110 to 130 seconds around the expected 120 allows
        // for time passing between building and checking.
        assertTrue(expiry - now >= 110 && expiry - now <= 130);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The HMAC is taken over the message in the standard alphabet, then the signature is made
        // URL-safe in the same way before comparing.
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)))
                .replace("+", "-").replace("/", "_");
        assertEquals(sign, parts[1]);

        // another key signs differently
        assertNotEquals(parts[1], AuthTokenUtil.buildToken("alice", "other").split("@")[1]);
    }
}
