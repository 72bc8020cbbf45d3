/*
 * Handles the reply to the checkVersion request made in the white-list flow. On success, it makes
 * the CheckWhiteListActivity edit_auth field focusable, focuses it, and requests a verification
 * code through the CertManager's keyHelper, with a WhiteListCodeHandler to receive it. On failure,
 * it maps the network result to a ResultVo and passes it to the check callback.
 */
package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import app.config2.NetResultCode;

public class PhoneCodeResultHandler implements NetResultCallBack {
    public final WhiteListPhoneHandler owner;
    public final Context context;
    public final CheckWhiteListCallBack checkCallBack;
    public final String phone;

    public PhoneCodeResultHandler(WhiteListPhoneHandler owner, Context context, CheckWhiteListCallBack checkCallBack, String phone) {
        this.owner = owner;
        this.context = context;
        this.checkCallBack = checkCallBack;
        this.phone = phone;
    }

    public static WhiteListPhoneHandler getOwner(PhoneCodeResultHandler handler) {
        return handler.owner;
    }

    @Override
    public void getSuccessResult(NetResultVo result) {
        // edit_auth is a static field of the activity, so this assumes the activity has set it up
        // before this reply arrives.
        CheckWhiteListActivity.edit_auth.setFocusableInTouchMode(true);
        CheckWhiteListActivity.edit_auth.setFocusable(true);
        CheckWhiteListActivity.edit_auth.requestFocus();
        // The phone number and the check callback are carried forward so the code handler can
        // query and report without reaching back here.
        WhiteListPhoneHandler.getOwner(owner).keyHelper.requestVerificationCode(this.context, new WhiteListCodeHandler(this,phone,checkCallBack));
    }

    @Override
    public void getFailureResult(NetResultVo result) {
        ResultVo resultVo = NetResultCode.toResultVo(result);
        checkCallBack.checkWhiteListCallBack(resultVo);
    }
}
