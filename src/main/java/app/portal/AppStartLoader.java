package app.portal;

import com.quaralia.app.restapi.SystemApiCall;
import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;
import app.home.contract.SettingsView;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import app.valvirio.auth.LoginStateManager;

/**
 * Fetches the tab list and start parameters. Results go to the caller only as success or failure,
 * with null payloads.
 */
public class AppStartLoader implements SettingsView {
    @Override
    public void loadSettings(ResponseCallback callback) {
        SystemApiCall.getTabList()
                .n(RxSchedulers.getScheduler())
                .a(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String errorMsg, JsonObject response) {
                        if (callback != null) {
                            LoginStateManager store = LoginStateManager.INSTANCE;
                            // A failed fetch is reported as failure only if no tab list was saved
                            // earlier. Otherwise the stored list is used and success is reported.
                            if (!store.hasTabList()) {
                                callback.onFailure(errorCode, null, null);
                            } else {
                                callback.onResponse(null);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data != null) {
                            if (data.has("tablist")) {
                                LoginStateManager store = LoginStateManager.INSTANCE;
                                // Stored as JSON text. A response without "tablist" keeps the
                                // earlier list.
                                store.saveTabList(data.get("tablist").toString());
                            }
                        }
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }
                });
    }

    @Override
    public void saveSettings(ResponseCallback callback) {
        // The response body is not used; only success or failure reaches the callback.
        SystemApiCall.getAppStartParams()
                .n(RxSchedulers.getScheduler())
                .a(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String errorMsg, JsonObject response) {
                        callback.onFailure(errorCode, null, null);
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        callback.onResponse(null);
                    }
                });
    }
}
