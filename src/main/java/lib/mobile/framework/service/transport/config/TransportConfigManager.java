package lib.mobile.framework.service.transport.config;

import android.text.TextUtils;

import app.common.ConfigStore;

/** Reads the transport switches from the app's settings (by the key's name), else their defaults. */
public class TransportConfigManager {
    private static final TransportConfigManager INSTANCE = new TransportConfigManager();

    public static TransportConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean equalsString(TransportConfigKey key, String value) {
        String configured = ConfigStore.INSTANCE.getString(key.name());
        return TextUtils.equals(TextUtils.isEmpty(configured) ? key.getDefaultValue() : configured, value);
    }
}
