package app.mkey.sof.core.service.provider;

import app.mkey.sof.core.netutil.NetSession;

/**
 * Records each operation handle that the key logic opens (hash, certificate, symmetric,
 * asymmetric, signing) as a user log entry, which the log upload service later sends.
 */
public class OperationRecorder {
    private final String kind;
    private final NetSession session;
    private Long appHandle;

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
