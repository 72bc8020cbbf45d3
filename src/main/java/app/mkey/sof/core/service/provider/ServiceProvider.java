/*
 * Holds one instance of each collaborator, built by its synchronized getter on the first call and
 * kept from then on. The getters call one another, so the SoftCryptoDevice is built on the
 * SoftKeyStore and the SoftCertApi on that device. The five OperationRecorders are created with
 * the provider and share one NetSession, so all their entries land in a single log. Each object
 * reads the context once, when it is first built.
 */
package app.mkey.sof.core.service.provider;

import android.content.Context;

import com.renlelio.mkey.sof.device.SoftCertApi;
import com.renlelio.mkey.sof.device.SoftCryptoDevice;
import com.renlelio.mkey.sof.device.SoftKeyStore;

import app.cert.apply.CertPinManager;
import app.cert.apply.SignWithServerClient;
import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.NetApi;
import app.mkey.bridge.P7SignApi;
import app.mkey.bridge.PinFlowApi;
import app.mkey.bridge.SofCryptoApi;
import app.mkey.sof.core.netutil.CaNetService;
import app.mkey.sof.core.netutil.NetSession;
import app.mkey.stub.Pkcs7Codec;
import app.mkey.stub.PinActivityLauncher;
import app.sof.api.PinService;
import app.sof.api.SignService;

/**
 * The key SDK's collaborators, one each, made on first use: the soft key device and its store,
 * the certificate parser, the PIN service and PIN screens, the CA network client, the PKCS#7
 * codec, the signing service and the operation recorders.
 */
public class ServiceProvider {
    /**
     * Objects built before a setContext call keep the context they were given; only objects made
     * afterwards see the new one. CaNetService gets a context only through initialize or its own
     * setContext.
     */
    private Context context;
    private SofCryptoApi sofCryptoApi;
    private MKeyManager mKeyManager;
    private CertApi certApi;
    private PinService pinService;
    private PinFlowApi pinFlowApi;
    private NetApi netApi;
    private P7SignApi p7SignApi;
    private SignService signService;
    private final NetSession netSession = new NetSession();
    private final OperationRecorder hashLogic = new OperationRecorder("hash", netSession);
    private final OperationRecorder certOperLogic = new OperationRecorder("certOper", netSession);
    private final OperationRecorder symLogic = new OperationRecorder("symmetric", netSession);
    private final OperationRecorder asymLogic = new OperationRecorder("asymmetric", netSession);
    private final OperationRecorder signLogic = new OperationRecorder("sign", netSession);

    /**
     * The context can be null when ServiceLocator cannot find the running application, and every
     * object built from it then receives null.
     */
    public ServiceProvider(Context context) {
        this.context = context;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /** Opens the key store and the device so that the first operation finds them ready. */
    public synchronized void initialize() {
        getMKeyManager();
        getSofCryptoApi();
        // CaNetService takes no constructor argument, so without this call its requests run with a
        // null context.
        getNetApi().setContext(context);
    }

    public synchronized SofCryptoApi getSofCryptoApi() {
        if (sofCryptoApi == null) {
            // The cast holds because getMKeyManager is the only place that assigns mKeyManager,
            // and it always creates a SoftKeyStore.
            sofCryptoApi = new SoftCryptoDevice((SoftKeyStore) getMKeyManager());
        }
        return sofCryptoApi;
    }

    public synchronized MKeyManager getMKeyManager() {
        if (mKeyManager == null) {
            mKeyManager = new SoftKeyStore(context);
        }
        return mKeyManager;
    }

    public synchronized CertApi getCertApi() {
        if (certApi == null) {
            // The cast holds for the same reason: getSofCryptoApi only ever creates a
            // SoftCryptoDevice.
            certApi = new SoftCertApi((SoftCryptoDevice) getSofCryptoApi());
        }
        return certApi;
    }

    public synchronized PinService getPinService() {
        if (pinService == null) {
            pinService = new CertPinManager(context);
        }
        return pinService;
    }

    public synchronized PinFlowApi getPinFlowApi() {
        if (pinFlowApi == null) {
            pinFlowApi = new PinActivityLauncher();
        }
        return pinFlowApi;
    }

    public synchronized NetApi getNetApi() {
        if (netApi == null) {
            netApi = new CaNetService();
        }
        return netApi;
    }

    public synchronized P7SignApi getP7SignApi() {
        if (p7SignApi == null) {
            p7SignApi = new Pkcs7Codec();
        }
        return p7SignApi;
    }

    public synchronized SignService getSignService() {
        if (signService == null) {
            signService = new SignWithServerClient(context);
        }
        return signService;
    }

    /**
     * The same NetSession the recorders write to, for the log upload to read and clear.
     */
    public NetSession getNetSession() {
        return netSession;
    }

    public OperationRecorder getHashLogic() {
        return hashLogic;
    }

    public OperationRecorder getCertOperLogic() {
        return certOperLogic;
    }

    public OperationRecorder getSymLogic() {
        return symLogic;
    }

    public OperationRecorder getAsymLogic() {
        return asymLogic;
    }

    public OperationRecorder getSignLogic() {
        return signLogic;
    }
}
