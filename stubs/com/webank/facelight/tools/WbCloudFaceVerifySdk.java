// Stand-in for the WeBank cloud face-verify SDK (com.webank.facelight). Starting a session checks the input and then the SDK licence; this stand-in cannot verify a
// licence, so it always refuses it (onLoginFailed), and a verification without a session fails.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Both entry points ignore the Context and only post a failure to the main thread, whereas the
 * real SDK contacts its server and opens a camera screen; no path sets loggedIn to true.
 */
public class WbCloudFaceVerifySdk {
    public static final String INPUT_DATA = "inputData";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loggedIn;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        loggedIn = false;
        InputData input = data == null ? null : (InputData) data.getSerializable(INPUT_DATA);
        final WbFaceError error;
        if (input == null || TextUtils.isEmpty(input.faceId) || TextUtils.isEmpty(input.agreementNo)
                || TextUtils.isEmpty(input.openApiSign) || TextUtils.isEmpty(input.keyLicence)) {
            error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", "传入参数有误", "input data is incomplete");
        } else {
            error = new WbFaceError(WbFaceError.WBFaceErrorDomainLoginServer, "11001", "licence校验失败", "the licence cannot be verified");
        }
        if (listener != null) handler.post(() -> listener.onLoginFailed(error));
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        if (listener == null) return;
        WbFaceError error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11002", "未初始化", "initSdk has not succeeded");
        // The listener therefore always receives false and the 11002 error, even after an initSdk
        // call.
        handler.post(() -> listener.onFinish(new WbFaceVerifyResult(loggedIn, loggedIn ? null : error)));
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
