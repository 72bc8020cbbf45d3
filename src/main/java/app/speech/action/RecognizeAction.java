/*
 * Plugin handler that starts speech recognition on the shared VoiceRecognizer with the caller's
 * callback, but only when checkNotNull accepts the params and callback.
 */
package app.speech.action;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;
import app.speech.VoiceRecognizer;
import plugin.handler.PluginHandler;

public class RecognizeAction extends PluginHandler {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            VoiceRecognizer.getInstance().startRecognition(context, callback);
        }
    }
}
