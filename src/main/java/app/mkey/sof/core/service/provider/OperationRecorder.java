package app.mkey.sof.core.service.provider;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import app.mkey.sof.core.netutil.NetSession;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.CertService;
import app.sof.api.KeyOperations;
import app.sof.api.SignService;

/**
 * Records each operation handle that the key logic opens (hash, certificate, symmetric,
 * asymmetric, signing) as a user log entry, which the log upload service later sends.
 */
public class OperationRecorder {
    private final String kind;
    private final NetSession session;
    private Long appHandle;
    /** Hands the container of the last opened handle to a service; the services that took it. */
    private Consumer<Object> opening;
    private final Map<Object, Consumer<Object>> opened = new WeakHashMap<>();

    public OperationRecorder(String kind, NetSession session) {
        this.kind = kind;
        this.session = session;
    }

    public void setAppHandle(Long appHandle) {
        this.appHandle = appHandle;
    }

    public void recordApp(String appName, String businessNo, String businessUserName, Long appHandle) {
        setAppHandle(appHandle);
        session.addUserLog(kind, businessUserName, appName, null, "app:" + businessNo);
    }

    public void recordHash(String appName, Long appHandle, String keyAlg, String containerName, Long containerHandle,
                           String businessUserName, Long defaultHandle) {
        session.addUserLog(kind, businessUserName, appName, containerName, keyAlg);
    }

    public void recordCertOp(String mkeyId, String businessNo, String businessUserName, String certApplyNo, String userCN,
                             String appName, Long appHandle, String containerName, Long containerHandle, String algorithm,
                             int keyLen, boolean isReplace) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm + "/" + keyLen);
        opening = service -> ((CertService) service).importEnterpriseCertificate(mkeyId, businessNo, businessUserName, certApplyNo,
                userCN, appName, appHandle, containerName, containerHandle, algorithm, keyLen, isReplace);
    }

    /** Gives the service (certificate, asymmetric, signing) the last opened container, once per opening. */
    public synchronized <T> T openSession(T service) {
        if (opening != null && opened.put(service, opening) != opening) {
            opening.accept(service);
        }
        return service;
    }

    /** Ends the session: no container is handed on until a handle is opened again. */
    public synchronized void endSession() {
        opening = null;
    }

    public void recordSym(String businessUserName, String appName, Long appHandle, String containerName,
                          Long containerHandle, String algorithm, String symAlg) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm + "/" + symAlg);
    }

    public void recordAsym(String mkeyId, String businessUserName, String appName, Long appHandle, String containerName,
                           Long containerHandle, String algorithm) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm);
        opening = service -> ((KeyOperations) service).importKeyPair(mkeyId, businessUserName, appName, appHandle, containerName,
                containerHandle, algorithm);
    }

    public synchronized void recordSign(String mkeyId, String appName, String businessUserName, Long appHandle, String containerName,
                           Long containerHandle, String algorithm, String algMode) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm + "/" + algMode);
        opening = service -> ((SignService) service).signWithKeyPacket(mkeyId, appName, businessUserName, appHandle, containerName,
                containerHandle, algorithm, algMode);
        // the signing handles share the provider's signing service
        openSession(ServiceLocator.getProvider().getSignService());
    }
}
