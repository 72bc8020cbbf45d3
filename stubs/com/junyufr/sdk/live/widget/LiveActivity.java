// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the liveness screen (the names D1 and e are the SDK's own). It needs the front camera to
// watch the actions; there is none here, so it reports that the check stopped with an error and closes.
package com.junyufr.sdk.live.widget;

import android.app.Activity;
import android.os.Bundle;

public class LiveActivity extends Activity {
    public static final int ERROR_CAMERA_UNAVAILABLE = 1001;
    private static e callback;

    public static void D1(e liveCallback) {
        callback = liveCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e current = callback;
        callback = null;
        if (current != null) current.stopByError(ERROR_CAMERA_UNAVAILABLE);
        finish();
    }

    public interface e {
        void allActionComplete(byte[] images);

        void stopByError(int errorCode);
    }
}
