/*
 * Builds and posts one notification. setTypeName and setTitle fill its title and text. show then
 * creates the channel on Android 8 and later and posts the notification under the given id.
 * targetIntent turns the target into the intent opened on tap, and show wraps that intent in a
 * PendingIntent whose request code is the same id.
 */
package lib.frame.core.common.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * A notification for a message that arrived while the app runs: the type name as its title line,
 * the message title as its text. Tapping it opens the target (an intent URI or a class name), or the
 * app's launch page when there is none.
 */
public class LocalNotification {

    /**
     * Every notification from this class goes to this one channel, and creating it again on each
     * show does not add a second channel.
     */
    private static final String CHANNEL_ID = "local_message";

    private final Context context;
    private String typeName;
    private String title;

    public LocalNotification(Context context) {
        this.context = context;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Posting again with the same id replaces the earlier notification, and FLAG_UPDATE_CURRENT
     * gives it the new tap intent.
     */
    public void show(int id, String target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Falls back to a system icon when the app info has no icon, because a notification needs
        // a small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(typeName)
                .setContentText(title)
                .setAutoCancel(true);
        Intent intent = targetIntent(target);
        if (intent != null) {
            // Android 12 and later require a mutability flag on a PendingIntent, and this one is
            // marked immutable.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    private Intent targetIntent(String target) {
        Intent intent = null;
        if (!TextUtils.isEmpty(target)) {
            try {
                // A colon marks an intent URI; without one the target is taken as an activity
                // class name in this app, so "a.b.Main" opens that class.
                intent = target.contains(":") ? Intent.parseUri(target, 0) : new Intent().setClassName(context, target);
            } catch (Exception e) {
                intent = null;
            }
        }
        // An empty target, or one that fails to parse, ends up here and opens the app's launch
        // page.
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent != null) {
            // NEW_TASK lets the activity start from outside an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
