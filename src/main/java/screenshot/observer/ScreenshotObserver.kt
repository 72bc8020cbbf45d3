/*
 * Turns MediaStore image-change notifications into screenshot callbacks. Each change that arrives
 * while the app is in the foreground first asks for image-read permission through the top
 * activity's FragmentManager. Once permission is granted, the newest image row is read and
 * filtered by capture time, by size against the screen, and by keywords in its path. Paths already
 * reported are skipped, and any others go to the listener. On refusal, a rationale dialog offers
 * the app settings page, and permissionDialogShown keeps prompts from stacking.
 */
package screenshot.observer

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore.Images.Media
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.common.device.PermissionHelper
import app.common.permission.PermissionRequester
import com.quaralia.core.R
import com.quaralia.core.util.EpointAppManager
import com.quaralia.epointscreenshot.provider.IPermissionUIServiceProvider
import screenshot.listener.ScreenshotListener
import service.locator.ServiceLocator
import java.util.Locale

/**
 * Android 设备上检测截屏可以通过监听 ContentObserver 来实现，这样可以捕获到媒体存储位置发生的变化。
 * 具体到截屏图片，通常会存储在系统的媒体存储中
 * （如 MediaStore.Images.Media.EXTERNAL_CONTENT_URI）。
 */
open class ScreenshotObserver(
    context: Context,
    uri: Uri,
    handler: Handler,
    private val listener: ScreenshotListener?
) : MediaObserver(uri, handler) {
    /**
     * Used for the ContentResolver query and the WindowManager lookup. The manager passes the
     * application context here.
     */
    private val context: Context = context
    /**
     * Construction time in milliseconds. Images with an earlier DATE_TAKEN are never reported.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Blocks stacked permission prompts. It is set just before asking and cleared only on grant,
     * when a rationale button is pressed, or on refusal with no page to show the rationale on.
     */
    private var permissionDialogShown = false
    /**
     * Read once during construction. It must stay declared after context, because property
     * initializers run in order. If this value is null, the size check is skipped.
     */
    private val screenSize = readScreenSize()
    /**
     * A change that arrives while a prompt is pending, or while the top activity is not an
     * AppCompatActivity, is dropped. It is not queued.
     */
    override fun onMediaChanged(uri: Uri) {
        // 上一次权限请求或提示结束前不再重复发起
        if(!permissionDialogShown){
            var topActivity =
                EpointAppManager.getInstance().stackTopActivity
            if(topActivity is AppCompatActivity){
                val fragmentManager: FragmentManager? =
                    topActivity.supportFragmentManager
                if(fragmentManager != null){
                    // Set before the request, so further media changes during the prompt are
                    // ignored.
                    permissionDialogShown = true
                    PermissionRequester.requestMediaImages(fragmentManager) { result ->
                        when(result){
                            true->{
                                //允许权限，开始收集截屏监测
                                permissionDialogShown = false
                                // Queries the collection URI this observer watches, not the
                                // changed item, and then takes its newest row.
                                queryLatestScreenshot(uri)
                            }
                            false->{
                                //询问授权，弹出 PermissionDialog
                                val context =
                                    EpointAppManager.getInstance().stackTopActivity
                                // The rationale dialog needs a live activity. If there is none,
                                // the flag is cleared so the next change can ask again.
                                if (context != null) showPermissionRationale(context) else permissionDialogShown = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询媒体库中最新的一张图片，并判断是否为截屏
     */
    fun queryLatestScreenshot(uri: Uri) {
        try {
            val resolver: ContentResolver = context.contentResolver
            val cursor: Cursor?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryUri = uri
                    .buildUpon()
                    .appendQueryParameter("limit", "1")
                    .build()
                cursor = resolver.query(
                    queryUri,
                    projection,
                    null,
                    null,
                    "date_added desc "
                )
            } else {
                cursor = resolver.query(
                    uri,
                    projection,
                    null,
                    null,
                    "date_added desc limit 1"
                )
            }
            // A null cursor means there is nothing to inspect, so no callback is made.
            if (cursor == null) {
                return
            }
            try {
                // The collection returned no rows.
                if (!cursor.moveToFirst()) {
                    return
                }
                val dataIdx = cursor.getColumnIndex(Media.DATA)
                val dateIdx = cursor.getColumnIndex(Media.DATE_TAKEN)
                val widthIdx = cursor.getColumnIndex(Media.WIDTH)
                val heightIdx = cursor.getColumnIndex(Media.HEIGHT)
                val path: String = cursor.getString(dataIdx)
                val dateTaken = cursor.getLong(dateIdx)
                var width: Int
                var height: Int
                // If the size columns are absent, the size is read from the file header instead.
                if (widthIdx >= 0 && heightIdx >= 0) {
                    width = cursor.getInt(widthIdx)
                    height = cursor.getInt(heightIdx)
                } else {
                    val size = readImageSize(path)
                    width = size.x
                    height = size.y
                }
                notifyIfScreenshot(path, dateTaken, width, height)
            } finally {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing DATA or DATE_TAKEN column (index -1), is printed and
            // swallowed, and no callback is made.
            e.printStackTrace()
        }
    }

    fun readScreenSize(): Point? {
        var p: Point? = null
        try {
            p = Point()
            val wm: WindowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getRealSize gives the full display size in pixels for the current rotation.
            wm.defaultDisplay.getRealSize(p)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return p
    }

    fun readImageSize(path: String?): Point {
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, with no pixel allocation. If the file cannot be decoded,
        // outWidth and outHeight are -1, and -1 passes the size check.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Point(options.outWidth, options.outHeight)
    }

    private val recentPaths = mutableListOf<String>()
    /**
     * 记录最近处理过的路径用于去重，最多保留20条，满时移除最早的5条。
     */
    fun markRecent(path: String): Boolean {
        // Returns true for a path seen before. Example: with 20 stored paths, a new one removes
        // the 5 oldest, leaving 15, then adds itself to make 16.
        return if (recentPaths.contains(path)) {
            true
        } else {
            if (recentPaths.size >= 20) {
                for (i in 0..4) {
                    recentPaths.removeAt(0)
                }
            }
            recentPaths.add(path)
            false
        }
    }

    fun isScreenshotCandidate(
        path: String,
        takenAt: Long,
        width: Int,
        height: Int
    ): Boolean {
        // DATE_TAKEN is in milliseconds. An image taken 12000 ms ago, or before this observer
        // existed, is rejected.
        if (takenAt < startTime
            || System.currentTimeMillis() - takenAt > 10000
        ) {
            //只处理开始监听之后、且在10秒之内拍摄的图片
            return false
        }
        // Example with a 1080x2400 screen: a 2400x1080 image does not fit portrait. In landscape,
        // its height 1080 is not above 1080 and its width 2400 is not above 2400, so it passes.
        if (screenSize != null) {
            val fitsScreen =
                width <= screenSize.x && height <= screenSize.y
            if (!fitsScreen) {
                // 竖屏尺寸不符时按横屏再比较一次
                if (height > screenSize.x) {
                    return false
                }
                if (width > screenSize.y) {
                    return false
                }
            }
        }
        // This check runs after the size check and rejects rows with an empty path.
        if (TextUtils.isEmpty(path)) {
            return false
        }
        // The keywords are lowercase and are matched as substrings of the whole path, folders
        // included, so "/DCIM/Screenshots/a.png" matches "screenshot".
        val lowerPath = path.lowercase(Locale.getDefault())
        for (keyWord in screenshotKeywords) {
            if (lowerPath.contains(keyWord)) {
                return true
            }
        }
        return false
    }

    fun notifyIfScreenshot(
        path: String,
        takenAt: Long,
        width: Int,
        height: Int
    ) {
        val isScreenshot: Boolean = isScreenshotCandidate(
            path,
            takenAt,
            width,
            height
        )
        // Because of short-circuiting, markRecent runs only for candidates, so other images never
        // take up slots in the list. A candidate is still recorded when there is no listener.
        if (isScreenshot && !markRecent(path) && listener != null) {
            listener.onScreenshot(path)
        }
    }

    fun showPermissionRationale(context: Context) {
        val title: String = context.getString(R.string.permission_request)
        val format: String = context.getString(R.string.permission_remind_content)
        // Fills the format string with the app name, the storage permission name and the
        // screenshot feature name, in that order.
        val message = java.lang.String.format(
            format,
            context.getString(R.string.app_name),
            context.getString(R.string.permission_storage),
            context.getString(R.string.permission_fun_screenshot)
        )
        val goset: String = context.getString(R.string.permission_goset)
        val cancel: String = context.getString(R.string.cancel)
        // The dialog is not cancelable, so one of its two buttons must close it. Both buttons
        // clear permissionDialogShown, and the positive one also opens the app settings.
        showPermissionDialog(context, title, message, false, goset, { dialog, which ->
            permissionDialogShown = false
            PermissionHelper.openAppSettings(context)
            dialog.dismiss()
        }, cancel) { dialog, which ->
            permissionDialogShown = false
            dialog.dismiss()
        }
    }

    fun showPermissionDialog(
        context: Context?,
        title: String,
        message: String,
        cancelable: Boolean,
        positive: String,
        positiveClick: DialogInterface.OnClickListener,
        negative: String,
        negativeClick: DialogInterface.OnClickListener
    ) {
        // A registered UI provider takes precedence. Otherwise a platform AlertDialog is built,
        // which needs an activity context to show.
        val permissionUIServiceProvider: IPermissionUIServiceProvider? = ServiceLocator
            .findService(IPermissionUIServiceProvider::class.java)
        if (permissionUIServiceProvider != null) {
            permissionUIServiceProvider.showPermissionDialog(
                context,
                title,
                message,
                cancelable,
                positive,
                positiveClick,
                negative,
                negativeClick
            )
        } else {
            AlertDialog.Builder(context).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveClick)
                .setNegativeButton(negative, negativeClick).create().show()
        }
    }

    companion object {
        /**
         * Exposed as a static field for Java callers. The query uses these four columns.
         */
        @JvmField
        val projection = arrayOf(
            Media.DATA,
            Media.DATE_TAKEN,
            Media.WIDTH,
            Media.HEIGHT
        )
        /**
         * Any one of these substrings found in the lowercased path marks the image as a
         * screenshot.
         */
        private val screenshotKeywords = arrayOf(
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap"
        )
    }
}
