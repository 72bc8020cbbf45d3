/*
 * Adapts an Rx ResultCallback to the ResponseCallback held by an AppHotStartTask, forwarding
 * success and errors to it only when it is not null.
 */
package app.home.impl;

import app.common.AppContext;

import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.google.gson.JsonObject;

import app.network.callback.ResultCallback;

public class AppHotStartCallback extends ResultCallback<JsonObject> {

    private final AppHotStartTask task;

    public AppHotStartCallback(AppHotStartTask task) {
        this.task = task;
    }

    @Override
    public void onError(int errorCode, String error, JsonObject response) {
        if (task.callback != null) {
            task.callback.onFailure(errorCode, error, response);
        }
    }

    @Override
    public void onSuccess(JsonObject response) {
        // A null response becomes an error with code -1 and the localized data_error string, so
        // the task's callback gets onFailure rather than onResponse(null).
        if (response == null) {
            onError(-1, AppContext.getApplication().getString(R.string.data_error), response);
        } else {
            if (task.callback != null) {
                task.callback.onResponse(response);
            }
        }
    }
}
