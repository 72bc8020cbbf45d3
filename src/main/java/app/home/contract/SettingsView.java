/*
 * Saves and loads settings, each reporting through a raw callback.
 */
package app.home.contract;

import app.core.callback.ResponseCallback;

public interface SettingsView {
    void saveSettings(ResponseCallback responseCallback);

    void loadSettings(ResponseCallback responseCallback);
}
