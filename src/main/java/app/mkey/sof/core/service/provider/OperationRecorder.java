package app.mkey.sof.core.service.provider;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import app.mkey.sof.core.netutil.NetSession;
import app.sof.api.CertService;

/**
 * Records each operation handle that the key logic opens (hash, certificate, symmetric,
 * asymmetric, signing) as a user log entry, which the log upload service later sends.
 */
public class OperationRecorder {
    private final String kind;
    private final NetSession session;
    private Long appHandle;
    /** The container that the last opened certificate handle works on, and the services that took it. */
    private Consumer<CertService> certSession;
    private final Map<CertService, Consumer<CertService>> opened = new WeakHashMap<>();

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
        certSession = service -> service.importEnterpriseCertificate(mkeyId, businessNo, businessUserName, certApplyNo, userCN,
                appName, appHandle, containerName, containerHandle, algorithm, keyLen, isReplace);
    }

    /** Gives the certificate service the last opened container, once per opening. */
    public synchronized <T extends CertService> T openCertSession(T service) {
        if (certSession != null && opened.put(service, certSession) != certSession) {
            certSession.accept(service);
        }
        return service;
    }

    public void recordSym(String businessUserName, String appName, Long appHandle, String containerName,
                          Long containerHandle, String algorithm, String symAlg) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm + "/" + symAlg);
    }

    public void recordAsym(String mkeyId, String businessUserName, String appName, Long appHandle, String containerName,
                           Long containerHandle, String algorithm) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm);
    }

    public void recordSign(String mkeyId, String appName, String businessUserName, Long appHandle, String containerName,
                           Long containerHandle, String algorithm, String algMode) {
        session.addUserLog(kind, businessUserName, appName, containerName, algorithm + "/" + algMode);
    }
}
