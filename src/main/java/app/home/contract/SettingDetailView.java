/*
 * Adds per-key string settings and a detail load by id to the UserProfileView contract.
 */
package app.home.contract;

import app.core.callback.ResponseCallback;

public interface SettingDetailView extends UserProfileView {
    void loadDetail(String fooId, ResponseCallback responseCallback);

    String getSetting(String key);

    void setSetting(String key, String value);
}
