/*
 * Constructing a SecureDecryptor subclass calls initialize on the provider from ServiceLocator;
 * encrypt, decrypt, digest and finalize pass their arguments unchanged to the superclass.
 */
package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;


/**
 * Delegates all string operations to {@link SecureDecryptor}.
 */
public class DelegatingStringHandler extends SecureDecryptor {

    public DelegatingStringHandler() {
        // Runs on every construction, after the implicit superclass constructor has finished.
        ServiceLocator.getProvider().initialize();
    }

    @Override
    public String encrypt(String certificate, String inputData) {
        return super.encrypt(certificate, inputData);
    }

    @Override
    public String decrypt(String encData, String pin) {
        return super.decrypt(encData, pin);
    }

    @Override
    public String digest(String encData, String pin) {
        return super.digest(encData, pin);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }


}
