/*
 * Shows the iFlytek RecognizerDialog for speech input and hands the recognised text to one
 * ResponseCallback as a JsonObject with a voiceString property. startRecognition rebuilds the
 * dialog when the Context changes and stores the callback. When the dialog is not already showing,
 * it also clears old partial results and shows it. accumulateResult merges each partial result
 * into results by sequence number, and only the final result is delivered. Initialisation and
 * recognition errors go to the callback's onFailure.
 */
package app.speech;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.quaralia.speech.R;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import app.common.AppContext;
import app.core.callback.ResponseCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceRecognizer {
    private RecognizerDialog dialog;

    // Partial results keyed by their sequence number ("sn"), in arrival order
    private HashMap<String, String> results = new LinkedHashMap<>();
    private ResponseCallback<JsonObject> callback;
    private Context context;
    private TextView linkView;
    private static VoiceRecognizer instance;

    /**
     * The first call initialises SpeechUtility with the appid string resource before the instance
     * is created, ahead of any dialog.
     */
    public static VoiceRecognizer getInstance() {
        if (instance == null) {
            SpeechUtility.createUtility(AppContext.getApplication(), "appid=" + AppContext.getApplication().getString(R.string.speech_appid));
            instance = new VoiceRecognizer();
        }
        return instance;
    }


    /**
     * A failed engine start clears the dialog so the next startRecognition builds a new one, and
     * reports the error code to the current callback.
     */
    private InitListener initListener = code -> {
        if (code != ErrorCode.SUCCESS) {
            dialog = null;
            callback.onFailure(code, "语言初始化失败，错误码：" + code, null);
        }
    };

    /**
     * Joins the first candidate of each entry in the ws array, that is ws[i].cw[0].w. On a parse
     * error it returns whatever was joined before the failure, which may be an empty string.
     */
    private String parseWords(String result) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(result);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items1 = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items1.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private StringBuilder accumulateResult(RecognizerResult results) {
        String text = parseWords(results.getResultString());

        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A repeated sn replaces its text but keeps its first position, so the joined text stays
        // in arrival order. Example: sn 1 with hello and then sn 2 with world give helloworld. If
        // sn cannot be read, the key is null.
        this.results.put(sn, text);
        StringBuilder resultBuffer = new StringBuilder();
        for (String key : this.results.keySet()) {
            resultBuffer.append(this.results.get(key));
        }
        return resultBuffer;
    }

    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            JsonObject result = new JsonObject();
            result.addProperty("voiceString", accumulateResult(results).toString());
            // Every partial result updates results, but the callback hears only the last one,
            // which carries the whole joined text.
            if (callback != null && isLast) {
                callback.onResponse(result);
            }

        }

        @Override
        public void onError(SpeechError error) {
            callback.onFailure(error.getErrorCode(), error.getErrorDescription(), null);
        }
    };

    public void startRecognition(Context context, ResponseCallback<JsonObject> callback) {
        // A different Context detaches and dismisses the old dialog, since each dialog is built
        // with the Context passed to this method.
        if (context != this.context) {
            this.callback = null;
            if (dialog != null) {
                dialog.setListener(null);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            this.context = context;
        }

        this.callback = callback;

        if (dialog == null) {
            dialog = new RecognizerDialog(context, initListener);
            dialog.setParameter("asr_ptt", "0");
            dialog.setListener(recognizerListener);
        }

        // Partial results are cleared only when a new session is shown. A call while the dialog is
        // open just swaps the callback.
        if (!dialog.isShowing()) {
            results.clear();
            dialog.show();
            // Clear and disable the dialog's built-in link text
            linkView = dialog.getWindow().getDecorView().findViewWithTag("textlink");
            linkView.setText("");
            linkView.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG);
            linkView.setEnabled(false);
        }

    }
}
