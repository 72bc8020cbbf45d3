/*
 * Reports whether the app may post notifications and opens the system screen where the user can
 * change that, starting activities from the application context.
 */
package app.util2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.common.AppContext

/**
 * @description: 跳转系统通知权限设置
 */
object NotificationSettingsHelper {
    fun isNotificationEnabled(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(AppContext.application)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    fun openNotificationSettings() {
        val intent = Intent()
        try {
            // 8.0以上的手机
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppContext.application.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, AppContext.application.applicationInfo.uid)
            } else {
                intent.putExtra("app_package", AppContext.application.packageName)
                intent.putExtra("app_uid", AppContext.application.applicationInfo.uid)
            }
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.application.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //其他普通手机的跳转设置页
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra("package", AppContext.application.packageName)
            // 应用详情页需要 package: 形式的数据
            intent.data = Uri.fromParts("package", AppContext.application.packageName, null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.application.startActivity(intent)
        }

    }
}
