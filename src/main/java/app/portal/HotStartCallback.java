/*
 * Receives the hot-start response and forwards it to the ResponseCallback held by its
 * HotStartTask.
 */
package app.portal;

import com.quaralia.app.R;
import com.google.gson.JsonObject;

import app.common.AppContext;
import app.network.callback.ResultCallback;

public class HotStartCallback extends ResultCallback<JsonObject> {
    public final HotStartTask task;

    public HotStartCallback(HotStartTask hotStartTask) {
        this.task = hotStartTask;
    }

    @Override
    public void onError(int code, String msg, JsonObject errorData) {
        // A null task callback drops the error silently.
        if (null != task.callback) {
            task.callback.onFailure(code, msg, errorData);
        }
    }

    @Override
    public void onSuccess(JsonObject responseData) {
        if (responseData == null) {
            // A null body becomes an error with code -1, so the caller gets onFailure rather than
            // a null onResponse.
            onError(-1, AppContext.getApplication().getBaseContext().getString(R.string.data_error), responseData);
            return;
        }


        if (null != task.callback) {
            task.callback.onResponse(responseData);
        }
    }
}
