package lib.core.app.login.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Reminds the user, before a login, to accept the agreement that infoTag names (the server's
 * agreement code, "T001" for the login agreement): "同意" runs the agree listener, "不同意" only
 * closes the dialog.
 */
public class RemindEntry extends AlertDialog {

    private Runnable onAgree;

    public RemindEntry(Context context, String infoTag) {
        super(context);
        setTitle("服务协议及隐私政策");
        setMessage("请阅读并同意《用户服务协议》和《隐私政策》后再登录。");
        setButton(BUTTON_NEGATIVE, "不同意", (dialog, which) -> dialog.dismiss());
        setButton(BUTTON_POSITIVE, "同意", (dialog, which) -> {
            if (onAgree != null) {
                onAgree.run();
            }
        });
    }

    public void setOnAgreeListener(Runnable onAgree) {
        this.onAgree = onAgree;
    }
}
