// Stand-in for AndroidX localbroadcastmanager: broadcasts within the app, delivered to the
// receivers whose filters match, on the main looper.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) instance = new LocalBroadcastManager(context.getApplicationContext());
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(r -> r[0] == receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (Object[] r : receivers) {
                if (((IntentFilter) r[1]).match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    // A receiver with two matching filters gets the intent twice here; AndroidX
                    // delivers it once.
                    matched.add((BroadcastReceiver) r[0]);
                }
            }
        }
        if (matched.isEmpty()) return false;
        handler.post(() -> {
            // Receivers unregistered after the send still get this delivery; AndroidX skips them.
            for (BroadcastReceiver r : matched) r.onReceive(context, intent);
        });
        return true;
    }
}
