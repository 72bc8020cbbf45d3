// Stand-in for the WeBank cloud face-verify SDK (com.webank.facelight): the verification modes.
package com.webank.facelight.process;

public final class FaceVerifyStatus {
    private FaceVerifyStatus() {
    }

    public enum Mode { GRADE, ACT, REFLECTION }
}
