/*
 * Asks for the characters shown in a picture code before an SMS code is requested. The constructor
 * decodes the Base64 picture and builds the picture, a text field and an OK button. Confirming
 * calls send, which ignores empty input, closes the dialog and posts the typed code with the
 * stored ids and mobile number. The reply goes to whichever success or fail listener is set when
 * it arrives.
 */
package app.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;

import app.core.callback.ResponseCallback;

/**
 * Asks for the characters of a picture code before an SMS code is sent: shows the picture, and
 * on confirm asks the server to send the SMS code to [mobile] with what was typed.
 */
public class PictureCodeDialog extends Dialog {

    public interface OnSendSuccessListener {
        void onSendSuccess();
    }

    public interface OnFailListener {
        void onFail(String errorMsg);
    }

    /**
     * A fixed code type sent with every request from this dialog.
     */
    private static final String VCODE_TYPE = "LOGIN_REG";

    private final String vcodeId;
    private final String mobile;
    private final String operateType;
    private OnSendSuccessListener successListener;
    private OnFailListener failListener;

    /**
     * base64Image may be null or empty; then decode gives no bitmap and the picture stays blank.
     */
    public PictureCodeDialog(Context context, String base64Image, String vcodeId, String mobile, String operateType) {
        super(context);
        this.vcodeId = vcodeId;
        this.mobile = mobile;
        this.operateType = operateType;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted by hand from density; for example, density 2.625 gives 42 pixels.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        ImageView picture = new ImageView(context);
        picture.setImageBitmap(decode(base64Image));
        root.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText input = new EditText(context);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        // The text is trimmed, so input of only spaces counts as empty and does nothing.
        confirm.setOnClickListener(v -> send(input.getText().toString().trim()));
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setOnSendSuccessListener(OnSendSuccessListener listener) {
        this.successListener = listener;
    }

    public void setOnFailListener(OnFailListener listener) {
        this.failListener = listener;
    }

    private void send(String code) {
        // Empty input keeps the dialog open and sends no request.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Closed before the request, so the reply reaches the listeners after the dialog is gone,
        // and a failed code cannot be retried in this dialog.
        dismiss();
        // The request carries the constructor's vcodeId, operateType and mobile together with the
        // typed code and VCODE_TYPE; call starts it.
        new SimpleRequest(BztApiCall.sendSmsVCodeWithVerifyCode(vcodeId, code, operateType, VCODE_TYPE, mobile),
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (successListener != null) {
                            successListener.onSendSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, JsonObject errorObject) {
                        if (failListener != null) {
                            // Only the message is passed on; the error code and error object are
                            // dropped.
                            failListener.onFail(errorMessage);
                        }
                    }
                }).call();
    }

    /**
     * Returns null for empty input. Base64.decode throws on malformed Base64, and BitmapFactory
     * returns null when the bytes are not an image.
     */
    private static Bitmap decode(String base64Image) {
        if (TextUtils.isEmpty(base64Image)) {
            return null;
        }
        // Only the text after the first comma is kept, so a "header,payload" form gives "payload";
        // text without a comma is decoded whole.
        String data = base64Image.contains(",") ? base64Image.substring(base64Image.indexOf(',') + 1) : base64Image;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
