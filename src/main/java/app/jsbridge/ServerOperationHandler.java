/*
 * Handles two server-side bridge operations: a rate-limit check, delegated to
 * OperationRateLimiter, and saving a remote image to the device album. The save path downloads the
 * URL into the download directory, then inserts the finished file into MediaStore and broadcasts a
 * media scan. Below API 29 it first asks for storage permission through a FragmentActivity's
 * fragment manager and continues in handlePermissionResult. The shown save steps report to the
 * optional callback with onResponse(null) on success and onFailure(-1, message, null) otherwise.
 */
package app.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaralia.app.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.common.AppContext;
import app.common.device.PermissionHelper;
import app.common.permission.PermissionRequester;
import mobile.frame.base.common.util.DownloadPathUtil;
import plugin.handler.PluginHandler;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import kotlin.Unit;

public class ServerOperationHandler extends PluginHandler {

    /**
     * The caller is answered asynchronously: every outcome of the download reaches success through
     * taskEnd, after this method has already returned.
     */
    public final void downloadImageToAlbum(Context context, String url, String fileName, ResponseCallback<JsonObject> success) {
        String saveFilePath = DownloadPathUtil.getDownloadDir();

        // toSaveName can return null for an unusable name, and that null goes straight into the
        // builder.
        DownloadTask.Builder builder = new DownloadTask.Builder(url, saveFilePath, toSaveName(fileName));

        // Progress callbacks are limited to at most one every 150 ms, although none of them do
        // anything here.
        builder.setMinIntervalMillisCallbackProcess(150);
        // A file that already finished downloading is fetched again rather than skipped.
        builder.setPassIfAlreadyCompleted(false);
        builder.setFilenameFromResponse(null);
        // Callbacks are delivered on the UI thread, so taskEnd can start the permission request
        // through the fragment manager directly.
        builder.setAutoCallbackToUIThread(true);
        builder.setWifiRequired(false);

        // Only taskEnd has a body; every other listener callback is left empty.
        builder.build().enqueue(new DownloadListener4WithSpeed() {

            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentOffset, SpeedCalculator taskSpeed) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator taskSpeed) {
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause status, Exception exception, SpeedCalculator taskSpeed) {
                // Only a COMPLETED status with a non-null task.getFile() counts as success. Every other
                // outcome reports download_error.
                if (status == EndCause.COMPLETED && task.getFile() != null) {
                    // 加入相册，并通知图库更新
                    if (Build.VERSION.SDK_INT < 29) {
                        // Below API 29, saving needs storage permission, which is requested
                        // through the activity's fragment manager; a context that is not a
                        // FragmentActivity cannot ask and gets download_error.
                        if (context instanceof FragmentActivity) {
                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            PermissionRequester permissionRequester = PermissionRequester.INSTANCE;
                            String permissionDescription = AppContext.getApplication().getString(R.string.permission_storage_description);

                            // The lambda returns null to satisfy Kotlin's Unit return type and
                            // passes the grant result on to handlePermissionResult.
                            permissionRequester.enqueueRequest(fragmentManager, PermissionHelper.storagePermissions, permissionDescription,
                                    hasGranted -> {
                                        handlePermissionResult(context, success, task, hasGranted);
                                        return null;
                                    });
                        } else if (success != null) {
                            success.onFailure(-1, AppContext.getApplication().getString(R.string.download_error), null);
                        }
                    } else {
                        // On API 29 and above, no permission is requested before the image is
                        // inserted.
                        insertImageToAlbum(context, task.getFile(), task.getFilename(), success);
                    }
                } else {
                    if (success != null) {
                        success.onFailure(-1, AppContext.getApplication().getString(R.string.download_error), null);
                    }
                }
            }
        });
    }

    /**
     * Keeps only the last path segment, so "img/a/photo.jpg" gives "photo.jpg" and "../x.png"
     * gives "x.png"; null, "", "." and ".." all give null.
     */
    private static String toSaveName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Returns Unit, which is always null here, so it can serve as the body of the Kotlin
     * permission callback; when permission is denied it sends a formatted reminder instead of
     * inserting the image.
     */
    private Unit handlePermissionResult(Context context, ResponseCallback<JsonObject> success,
            DownloadTask task, boolean hasGranted) {
        if (hasGranted) {
            insertImageToAlbum(context, task.getFile(), task.getFilename(), success);
        } else {
            if (success != null) {
                String tipFormat = AppContext.getApplication().getString(R.string.permission_remind_content);

                // The format receives three arguments in this order: app name, storage permission
                // name, app name again.
                String message = String.format(tipFormat,
                        AppContext.getApplication().getString(R.string.app_name),
                        AppContext.getApplication().getString(R.string.permission_storage),
                        AppContext.getApplication().getString(R.string.app_name)
                );
                success.onFailure(-1, message, null);
            }
        }

        return null;
    }

    /**
     * Inserts the file into the media store with fileSaveName as its title, then broadcasts a scan
     * request; only FileNotFoundException is caught, so any other exception leaves this method
     * without reaching success.
     */
    public final void insertImageToAlbum(Context context, File downloadFile, String fileSaveName, ResponseCallback<JsonObject> success) {
        // 加入相册，并通知图库更新
        try {
            MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    downloadFile.getAbsolutePath(),
                    fileSaveName, null);

            Uri uri = Uri.parse("file://" + downloadFile.getPath());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

            if (success != null) {
                success.onResponse(null);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (success != null) {
                success.onFailure(-1, AppContext.getApplication().getString(R.string.download_error), null);
            }
        }
    }

    /**
     * The rate-limit method name is matched ignoring case, but "saveimagetoalbum" uses equals and
     * must arrive in exactly that lowercase form.
     */
    @Override
    public void invoke(Context context, Map<String, String> data, ResponseCallback<JsonObject> success) {
        if (checkNotNull(data, success)) {
            String method = data.get("method");
            if ("validateOperationRateLimit".equalsIgnoreCase(method)) {
                // The errorinfo value and the callback go to the limiter as they are; any reply
                // comes from it.
                OperationRateLimiter.getInstance().validate(data.get("errorinfo"), success);
            } else if ("saveimagetoalbum".equals(method)) {
                // The image URL and the file name are read from the imageurl and filename keys;
                // either one may be null.
                downloadImageToAlbum(context, data.get("imageurl"), data.get("filename"), success);
            } else {
                // Any other method, including a save request whose method is not written entirely
                // in lowercase, is reported through dataError.
                dataError(success);
            }
        }
    }
}
