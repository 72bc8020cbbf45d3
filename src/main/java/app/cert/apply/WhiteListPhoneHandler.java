/*
 * Starts the white-list phone check. When a phone number is submitted, it starts the activity's
 * countdown and calls the CertManager's checkVersion with the access token and that number.
 * PhoneCodeResultHandler receives the reply and continues the chain toward requesting a
 * verification code.
 */
package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

public class WhiteListPhoneHandler implements WhiteListPhoneCallBack {
    public final CertManager manager;
    public final CheckWhiteListCallBack checkCallBack;

    public WhiteListPhoneHandler(CertManager manager, CheckWhiteListCallBack checkCallBack) {
        this.manager = manager;
        this.checkCallBack = checkCallBack;
    }

    public static CertManager getOwner(WhiteListPhoneHandler handler) {
        return handler.manager;
    }

    @Override
    public void whiteListPhoneCallBack(Context context, WhiteListInfo whiteListInfo) {
        // The countdown starts before the network call, so it runs even if the request later
        // fails.
        CheckWhiteListActivity.startCountDown();
        String phoneNum = whiteListInfo.getPhone();
        // The same phone number goes both to the request and to the reply handler, which passes it
        // on to the code step.
        this.manager.certNetService.checkVersion(this.manager.accessToken, phoneNum,
                new PhoneCodeResultHandler(this,context,checkCallBack,phoneNum));
    }
}
