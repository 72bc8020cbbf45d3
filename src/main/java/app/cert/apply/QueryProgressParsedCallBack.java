/*
 * Adapts a progress query's raw network callback into two abstract outcomes that subclasses
 * implement, each receiving a fresh CertState. A success decodes both certificates and reports
 * SAR_OK. A failure maps the network result and reports it through the failed method.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.SofParamUtils;

/**
 * A progress query's network callback that hands on the parsed state: the backend's code mapped
 * to the SDK's, and the issued certificates Base64-decoded (null where none was returned).
 */
public abstract class QueryProgressParsedCallBack implements NetResultCallBack {

    public abstract void queryProgressParsedSuccessCallBack(CertState state);

    public abstract void queryProgressParsedFailedCallBack(CertState state);

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        CertState state = new CertState();
        // Decoding happens before the code is set. If decoding the encryption cert throws, the
        // state already holds the sign cert but is reported as SAR_IN_DATA_ERR through the failed
        // method.
        try {
            state.setSignCert(decode(netResultVo.getSignCert()));
            state.setEncryptCert(decode(netResultVo.getEncCert()));
        } catch (Exception e) {
            state.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            state.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            queryProgressParsedFailedCallBack(state);
            return;
        }
        state.setResultCode(ResultCode.SAR_OK.getCode());
        state.setResultDesc(ResultCode.SAR_OK.getDesc());
        queryProgressParsedSuccessCallBack(state);
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        CertState state = new CertState();
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        // A null mapping falls back to SAR_UNKNOWN_ERR, so the failed method gets a code in both
        // branches.
        if (resultVo == null) {
            state.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            state.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
        } else {
            state.setResultCode(resultVo.getResultCode());
            state.setResultDesc(resultVo.getResultDesc());
        }
        queryProgressParsedFailedCallBack(state);
    }

    private static byte[] decode(String base64) {
        // Input that SofParamUtils.isEmpty judges empty yields null rather than an empty array.
        return SofParamUtils.isEmpty(base64) ? null : Base64Util.stringToBytes(base64);
    }
}
