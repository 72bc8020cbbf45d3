/*
 * Receives the verification code entered during the white-list check and queries the enterprise
 * with the phone number and that code, reaching the CertManager's certNetService and accessToken
 * through the two owning handlers. A reply whose check mark equals CHECK_MARK_OK yields SAR_OK and
 * closes CheckWhiteListActivity. Any other mark yields SAR_USER_ID_ILLEGAL and leaves the activity
 * open. A network failure is mapped through NetResultCode. In all three cases, the check callback
 * receives exactly one ResultVo.
 */
package app.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;

import app.config2.CertConstants;
import app.config2.NetResultCode;
import app.config2.ResultCode;

public class WhiteListCodeHandler implements VertificationCodeBack {
    public final PhoneCodeResultHandler owner;
    public final String phone;
    public final CheckWhiteListCallBack checkCallBack;

    public WhiteListCodeHandler(PhoneCodeResultHandler owner, String phone, CheckWhiteListCallBack checkCallBack) {
        this.owner = owner;
        this.phone = phone;
        this.checkCallBack = checkCallBack;
    }

    @Override
    public void vertificationCodeBack(Context context, WhiteListInfo whiteListInfo) {
        // The code is read from the WhiteListInfo supplied with this callback. The phone number
        // comes from the field set by PhoneCodeResultHandler.
        String auth = whiteListInfo.getAuth();
        // The chain PhoneCodeResultHandler, then WhiteListPhoneHandler, then CertManager is walked
        // twice to fetch the service and the access token from the same manager.
        WhiteListPhoneHandler.getOwner(PhoneCodeResultHandler.getOwner(owner)).certNetService.queryEnterprise(WhiteListPhoneHandler.getOwner(PhoneCodeResultHandler.getOwner(owner)).accessToken,
                phone, auth ,new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo result) {
                        ResultVo resultVo = new ResultVo();
                        String markString = result.getCheckMark();
                        // Only an exact string match counts as passed. Any other mark, including
                        // one that differs only in case, is rejected.
                        if (markString.equals(CertConstants.CHECK_MARK_OK)) {
                            ResultCode temp = ResultCode.SAR_OK;
                            resultVo.setResultCode(temp.getCode());
                            resultVo.setResultDesc(temp.getDescription());
                            // The activity is closed before the callback runs, and only on the
                            // passing branch.
                            CheckWhiteListActivity.closeActivity();
                        } else {
                            //验证未通过
                            ResultCode temp = ResultCode.SAR_USER_ID_ILLEGAL;
                            resultVo.setResultCode(temp.getCode());
                            resultVo.setResultDesc(temp.getDescription());
                        }
                        checkCallBack.checkWhiteListCallBack(resultVo);
                    }

                    @Override
                    public void getFailureResult(NetResultVo result) {
                        ResultVo resultVo = NetResultCode.toResultVo(result);
                        checkCallBack.checkWhiteListCallBack(resultVo);
                    }
                });

    }
}
