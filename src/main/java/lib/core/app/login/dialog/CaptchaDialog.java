/*
 * Builds a code-entry dialog in code: the constructor decodes the Base64 picture into an ImageView
 * above a text field and wires the two buttons; the positive button calls submit, which checks the
 * typed code and sends it with the stored id, mobile and operate type through BztApiCall, then
 * reports through whichever listeners are set when the answer comes back.
 */
package lib.core.app.login.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;

import java.util.function.Consumer;

import app.core.callback.ResponseCallback;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Shows the server's picture code (Base64 image) before an SMS code is sent: the typed code goes
 * with the picture's id to sendsmsvcode; success runs the success listener, a refusal hands its
 * message to the error listener.
 */
public class CaptchaDialog extends AlertDialog {

    private final String vcodeId;
    private final String mobile;
    private final String operateType;
    private final EditText codeInput;
    /**
     * Both listeners may stay null; each call site checks them, so an unset listener just drops
     * that outcome.
     */
    private Runnable onSuccess;
    private Consumer<String> onError;

    public CaptchaDialog(Context context, String imageBase64, String vcodeId, String mobile, String operateType) {
        super(context);
        this.vcodeId = vcodeId;
        this.mobile = mobile;
        this.operateType = operateType;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        try {
            byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode, and a null bitmap just leaves
            // the image blank without throwing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            image.setImageBitmap(bitmap);
        } catch (IllegalArgumentException ignored) {
            // an unreadable picture leaves the image empty; the code can still be typed
        }
        codeInput = new EditText(context);
        codeInput.setHint("请输入图形验证码");
        content.addView(image);
        content.addView(codeInput);
        setTitle("图形验证码");
        setView(content);
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dialog.dismiss());
        // AlertDialog closes itself after a button click, so the dialog is already gone while
        // submit's request runs.
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> submit());
    }

    public void setOnSuccessListener(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnErrorListener(Consumer<String> onError) {
        this.onError = onError;
    }

    private void submit() {
        String code = codeInput.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused here, with no request sent.
        if (TextUtils.isEmpty(code)) {
            if (onError != null) {
                onError.accept("请输入图形验证码");
            }
            return;
        }
        Call<ResponseBody> call = BztApiCall.sendSmsVCodeWithVerifyCode(vcodeId, code, operateType, "LOGIN_REG", mobile);
        // A null call sends no request and reaches neither listener.
        if (call == null) {
            return;
        }
        new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject response) {
                if (onError != null) {
                    // A null server message is passed on as an empty string, so the error listener
                    // never gets null.
                    onError.accept(error == null ? "" : error);
                }
            }
        }).call();
    }
}
