package lib.frame.plugin.bus;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs an event and posts it on the event bus for whoever records them.
 */
public class ELog {
    private static final String TAG = "ELog";

    public static void log(Object event) {
        Log.w(TAG, String.valueOf(event));
        EventBus.getDefault().post(event);
    }
}
