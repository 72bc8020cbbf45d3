/*
 * Implements PacketSigner by fetching five services from the service locator at construction and
 * handing packet signing to the PIN service.
 */
package app.cert.apply;

import app.mkey.bridge.CertApi;
import app.mkey.bridge.MKeyManager;
import app.mkey.bridge.P7SignApi;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;
import app.mkey.bridge.SofCryptoApi;
import app.sof.api.PacketSigner;
import app.sof.api.PinService;

public class SignBase implements PacketSigner {

    private final P7SignApi storage;
    private final SofCryptoApi netService;
    private final PinService appClient;
    private final CertApi certCache;
    private final MKeyManager configStore;

    /**
     * Each service is fetched once here and kept in a final field, so this instance does not see
     * later changes to the locator's provider.
     */
    public SignBase() {
        ServiceProvider sl = ServiceLocator.getProvider();
        this.storage = sl.getP7SignApi();
        this.netService = sl.getSofCryptoApi();
        this.appClient = sl.getPinService();
        this.certCache = sl.getCertApi();
        this.configStore = sl.getMKeyManager();
    }

    @Override
    public void finalize() throws Throwable {
    }

    @Override
    public void release(Long handle) {

    }

    /**
     * Signing is a single setPinWithDevice call, with handle, data, appName, userName and appId
     * passed in that order.
     */
    @Override
    public void signPacket(String data, Long handle, String userName,
                           String appId, Long devHandle, String appName, Long sign) {
        appClient.setPinWithDevice(handle, data, appName, userName, appId);
    }
}
