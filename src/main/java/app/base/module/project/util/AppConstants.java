package app.base.module.project.util;

import com.webank.facelight.process.FaceVerifyStatus;

/**
 * Fixed settings of the project's SDK calls.
 */
public class AppConstants {
    /** the face check asks for the graded (liveness) mode */
    public static final FaceVerifyStatus.Mode FACE_VERIFY_MODE = FaceVerifyStatus.Mode.GRADE;
}
