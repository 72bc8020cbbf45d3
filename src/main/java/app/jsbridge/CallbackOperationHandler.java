package app.jsbridge;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;
import core.frame.app.plugin.WPL_Callback;
import plugin.handler.PluginHandler;

/**
 * The app plugin's "callbackOperation": the calls that other plugins make back into the app
 * ("saveToken", "getUserInfo"), answered by {@link WPL_Callback}.
 */
public class CallbackOperationHandler extends PluginHandler {
    private final WPL_Callback callback = new WPL_Callback();

    @Override
    public void invoke(Context context, Map<String, String> data, ResponseCallback<JsonObject> success) {
        if (checkNotNull(data, success)) {
            callback.invoke(context, data, success);
        }
    }
}
