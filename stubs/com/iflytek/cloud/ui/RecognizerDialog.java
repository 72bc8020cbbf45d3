// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the dictation dialog. The engine starts only after SpeechUtility.createUtility; there is no
// microphone here, so a shown dialog reports that recording failed.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView hint = new TextView(context);
        hint.setText("请说话");
        content.addView(hint);
        TextView link = new TextView(context);
        link.setTag("textlink");
        link.setText("语音识别能力由讯飞输入法提供");
        content.addView(link);
        setContentView(content);
        if (initListener != null) {
            int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL;
            handler.post(() -> initListener.onInit(code));
        }
    }

    public boolean setParameter(String key, String value) {
        if (key == null) return false;
        // Values are stored, but nothing in this stub reads them. In the real dictation dialog,
        // recognition follows these parameters.
        parameters.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.post(() -> {
            RecognizerDialogListener l = listener;
            if (l != null && isShowing()) {
                dismiss();
                l.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败"));
            }
        });
    }
}
