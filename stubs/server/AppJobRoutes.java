/*
 * Part of the backend stand-in (see BackendServer): what the "app" part's jobs need of it. The
 * app sends the parameters of its app-parameters call (getappparams) SM2-encrypted: to the
 * platform's default key, the pair that the app ships (sm2_public_key / sm2_private_key), or,
 * once it has loaded them, to the key that the parameters hand out.
 */
package server;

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

final class AppJobRoutes {

    private AppJobRoutes() {
    }

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final BigInteger DEFAULT_KEY =
            new BigInteger("a71a98f4b00e5387ed8ec585b31072f0dc31106bc13a58ab25f5f5717d4fc858", 16);

    /** A field of the app-parameters call: plain, or inside its "params" encrypted to the default key. */
    static String appParam(BackendServer.Call c, String name) {
        String sent = c.param("params");
        if (c.param(name) != null || sent == null || !sent.matches("[0-9a-fA-F]+")) return c.param(name);
        String clear;
        try {
            byte[] cipher = Hex.decode(sent.startsWith("04") ? sent : "04" + sent);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(DEFAULT_KEY,
                    new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH())));
            clear = new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
        } catch (Exception notTheDefaultKey) {
            // once the app holds the server's key (its "sm2-public-key" setting), it encrypts to that
            clear = AuthRoutes.clear(sent);
        }
        try {
            JsonObject params = JsonParser.parseString(clear).getAsJsonObject();
            return params.has(name) ? params.get(name).getAsString() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }
}
