package app.cert.apply;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;


/**
 * Delegates all string operations to {@link SecureDecryptor}.
 */
public class DelegatingStringHandler extends SecureDecryptor {

    public DelegatingStringHandler() {
        // SecureDecryptor's constructor runs first, through the implicit super() call, before this
        // initialize call.
        ServiceLocator.getProvider().initialize();
    }

    @Override
    public String encrypt(String s, String s1) {
        return super.encrypt(s, s1);
    }

    @Override
    public String decrypt(String s, String s1) {
        return super.decrypt(s, s1);
    }

    @Override
    public String digest(String s, String s1) {
        return super.digest(s, s1);
    }

    /**
     * Made public, so any caller can invoke it directly.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }


}
