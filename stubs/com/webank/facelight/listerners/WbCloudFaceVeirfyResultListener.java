// Stand-in for the WeBank cloud face-verify SDK (com.webank.facelight): the result of a verification.
package com.webank.facelight.listerners;

import com.webank.facelight.tools.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
