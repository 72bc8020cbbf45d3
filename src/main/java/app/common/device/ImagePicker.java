/*
 * Launches camera capture and gallery pick intents from activities or fragments, and compresses
 * images with Luban, giving a file path back through ResultCallback. Before capturing, camera
 * permission is checked or requested. Then createOutputUri makes a timestamped file path under the
 * save directory, stores it in outputPath, and passes its FileProvider URI to the camera app. That
 * shared field ties a capture to later calls: getOutputPath and compressOutputImage read whatever
 * the latest capture on this instance wrote. When permission is missing on a platform-fragment
 * host or a plain Activity, the request is made and no capture starts.
 */
package app.common.device;

import top.zibin.luban.OnCompressListener;
import top.zibin.luban.Luban;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.common.AppContext;
import app.common.permission.PermissionRequester;
import app.common.file.FileProviderHolder;
import com.platform.core.util.common.DateUtil;
import app.common.util.StorageUtil;

import kotlin.Unit;

/**
 * @description 拍照、选取和压缩图片的帮助类
 */
public class ImagePicker {
    /**
     * @description 回调的接口
     */
    public interface ResultCallback {
        /**
         * Receives a file path: the compressed file on success; on failure, either the
         * uncompressed path or an empty string, depending on which compress method ran.
         */
        void onCompelete(String data);
    }

    /**
     * Used only as a switch. compressOutputImage compresses when the value is 1..99; otherwise it
     * hands back the uncompressed path and resets this to 70. The number itself is never passed to
     * Luban.
     */
    public int compressQuality = 70;
    /**
     * Overwritten by createOutputUri on every capture launch, so it always names the most recent
     * capture file made by this instance.
     */
    public String outputPath;
    /**
     * Filled lazily by getSaveDirectory. createOutputPath appends the file name with no separator,
     * so this value must end with one for the file to land inside the directory.
     */
    public String saveDirectory;

    /**
     * Walks every camera reported by the legacy Camera API and returns true at the first one whose
     * facing matches. A device with no cameras returns false.
     */
    public static boolean hasCameraFacing(int cameraFacing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraFacing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used with platform (android.app) fragments. Without camera permission it only asks through
     * the fragment's activity with requestCodeCamera and returns. With permission it builds the
     * capture intent and starts it on the fragment, so the result comes back to that fragment with
     * requestCode.
     */
    public void captureWithFrameworkFragment(final android.app.Fragment fragment, final String action, final int requestCode, final int cameraFacing) {
        String[] permissions = PermissionHelper.cameraPermissions;
        if (!PermissionHelper.hasAllPermissions(fragment.getActivity(), permissions)) {
            PermissionHelper.requestPermissions2(fragment.getActivity(), permissions, PermissionHelper.requestCodeCamera);
        } else {
            Intent intent = new Intent(action);
            // Sent on every capture, whatever camera is requested.
            intent.putExtra("orientation", 0);
            // The front-camera extras are added only when the front camera is requested and
            // hasCameraFacing finds one. Otherwise the camera app opens its own default.
            if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                if(hasCameraFacing(cameraFacing)){
                    intent.putExtra("camerasensortype", 2);
                    intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    intent.putExtra("camerafacing", "front");
                    intent.putExtra("previous_mode", "front");
                    intent.putExtra("default_camera", "1");
                    intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");//指定访问华为摄像头
                }
            }
            // Must run before launch: this call also sets outputPath, which getOutputPath and
            // compressOutputImage later use for this capture.
            Uri uri = createOutputUri(action);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Permission callback for the FragmentActivity path. It starts the capture only when isGranted
     * is true; a denial does nothing.
     */
    private Unit onCameraPermissionResult(
            Activity activity, String action, int requestCode,
            int cameraFacing, Boolean isGranted) {
        if (isGranted) {
            startCaptureActivity(activity, action, requestCode, cameraFacing);
        }
        return null;
    }

    /**
     * Captures a still image with the back camera, from a support fragment.
     */
    public void captureImageFragment(Fragment fragment, int requestCode) {
        captureMediaWithPermission(fragment, MediaStore.ACTION_IMAGE_CAPTURE, requestCode, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void captureMediaFragment(Fragment fragment, String action, int requestCode) {
        captureMediaWithPermission(fragment, action, requestCode, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Asks for camera permission through the fragment's child fragment manager. The lambda passes
     * the granted flag to startCaptureFromFragment, which launches only on a grant.
     */
    public void captureMediaWithPermission(Fragment fragment, final String action, final int requestCode, final int cameraFacing) {
        PermissionRequester.INSTANCE.requestCamera(fragment.getChildFragmentManager(), 
                (it) -> startCaptureFromFragment(action, cameraFacing, fragment, requestCode, it));
    }

    /**
     * Like the framework-fragment path, except that vendor extras depend on Build.MANUFACTURER.
     * Samsung gets camerafacing/previous_mode, Huawei gets default_camera/default_mode, and other
     * makers get only the generic front-camera extras.
     */
    private Unit startCaptureFromFragment(String action, int cameraFacing, Fragment fragment, int requestCode, Boolean isGranted) {
        if (isGranted) {
            Intent intent = new Intent(action);
            intent.putExtra("orientation", 0);
            if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                if(hasCameraFacing(cameraFacing)){
                    intent.putExtra("camerasensortype", 2);
                    intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer != null) {
                        if (manufacturer.equalsIgnoreCase("Samsung")) {
                            intent.putExtra("camerafacing", "front");
                            intent.putExtra("previous_mode", "front");
                        }
                        if (manufacturer.equalsIgnoreCase("Huawei")) {
                            intent.putExtra("default_camera", "1");
                            intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");//指定访问华为前置摄像头
                        }
                    }
                }
            }
            Uri uri = createOutputUri(action);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent, requestCode);
        }
        return null;
    }

    /**
     * Captures a still image, with the camera facing the caller chooses.
     */
    public void captureImageForHost(Object host, int requestCode, int cameraFacing) {
        captureMediaForHost(host, MediaStore.ACTION_IMAGE_CAPTURE, requestCode, cameraFacing);
    }

    /**
     * The platform Fragment is tested first because the two Fragment classes are unrelated types.
     * A host of any other type, including an Activity, is ignored with no call made.
     */
    public void captureMediaForHost(Object host, String action, int requestCode, int cameraFacing) {
        if (host instanceof android.app.Fragment) {
            captureWithFrameworkFragment((android.app.Fragment) host, action, requestCode, cameraFacing);
        } else if (host instanceof Fragment) {
            captureMediaWithPermission((Fragment) host, action, requestCode, cameraFacing);
        }
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    /**
     * Switches to ACTION_GET_CONTENT only when multiple selection is asked for and RomUtil reports
     * EMUI or MIUI; otherwise the caller's action stays. allowMultiple must not be null, because
     * unboxing null throws.
     */
    public void applyContentAction(Boolean allowMultiple, Intent intent) {
        if (allowMultiple && (RomUtil.isEmui() || RomUtil.isMiui())) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
    }

    /**
     * No-op hook; a cancelled capture leaves outputPath pointing at a file the camera app did not
     * write.
     */
    public void onCaptureCanceled(int requestCode) {
        // do nothing
    }

    /**
     * Fetches the picture directory from StorageUtil only when the field is null or empty, then
     * keeps it in the field for later calls.
     */
    public String getSaveDirectory() {
        if (TextUtils.isEmpty(saveDirectory)) {
            saveDirectory = StorageUtil.getPictureDirectory();
        }
        return saveDirectory;
    }

    /**
     * Resolves the single data URI of a pick result; multi-select ClipData items are not looked at
     * here.
     */
    public String getPathFromIntent(final Context context, Intent intent) {
        return getPathFromUri(context, intent.getData());
    }

    /**
     * Returns an empty string when the uri is null, the query gives no cursor or no _data column,
     * the _data value is null, or the query throws. An empty cursor also ends up empty, because reading the string then
     * throws and the exception is caught. Only the first row is read, and the cursor is always
     * closed.
     */
    public String getPathFromUri(final Context context, Uri uri) {
        String result = "";
        Cursor cursor = null;
        if (uri != null) {
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Linear scan of the column names for "_data"; it takes the first match and
                    // leaves result empty if none is found.
                    int columnIndex = 0;
                    while (true) {
                        if (columnIndex < cursor.getColumnCount()) {
                            if (TextUtils.equals(cursor.getColumnName(columnIndex), "_data")) {
                                result = cursor.getString(columnIndex);
                                break;
                            }
                            columnIndex++;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result == null ? "" : result;
    }

    /**
     * The name is the current time in the "yyyyMMddHHmss" pattern, plus "s.mp4" for video or
     * "s.jpg" otherwise.
     */
    public final String createOutputPath(Boolean isVideo) {
        String fileName = DateUtil.format(new Date(), "yyyyMMddHHmss");
        String suffix = isVideo ? (fileName + "s.mp4") : (fileName + "s.jpg");
        // getSaveDirectory() must run before the return line below, which reads the saveDirectory
        // field it fills. The mkdirs result is not checked.
        File directory = new File(this.getSaveDirectory());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return saveDirectory + suffix;
    }

    /**
     * Only ACTION_VIDEO_CAPTURE counts as video; any other action gets a .jpg path. Both branches
     * build the same content URI from FileProviderHolder.authority; the first only calls
     * getFileProvider beforehand. FileProvider.getUriForFile throws IllegalArgumentException when
     * the authority or path is not covered by a configured provider.
     */
    public final Uri createOutputUri(String action) {
        boolean isVideo = TextUtils.equals(action, MediaStore.ACTION_VIDEO_CAPTURE);
        outputPath = this.createOutputPath(isVideo);
        Uri uri;
        if (FileProviderHolder.fileProvider != null) {
            FileProviderHolder.fileProvider.getFileProvider();
            uri = FileProvider.getUriForFile(AppContext.getApplication(), FileProviderHolder.authority, new File(outputPath));
        } else {
            uri = FileProvider.getUriForFile(AppContext.getApplication(), FileProviderHolder.authority, new File(outputPath));
        }
        return uri;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Multi-select results arrive as ClipData, and items with a null URI are skipped: three items
     * with one null give two URIs. Without ClipData, intent.getData() is added even when null, so
     * the array can be [null].
     */
    public Uri[] getSelectedUris(Intent intent) {
        ArrayList<Uri> urls = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    urls.add(uri);
                }
            }
        } else {
            urls.add(intent.getData());
        }
        return urls.toArray(new Uri[urls.size()]);
    }

    public void compressOutputImage(ResultCallback resultCallback) {
        // With no capture path the callback is never called.
        if (TextUtils.isEmpty(outputPath)) return;
        // Out of range, for example 0 or 100: the callback gets the original file at once, and
        // quality returns to 70 so the next call compresses.
        if (compressQuality <= 0 || compressQuality >= 100) {
            resultCallback.onCompelete(outputPath);
            compressQuality = 70;
            return;
        }
        Luban.Builder builder = Luban.with(AppContext.getApplication());
        builder.load(outputPath);
        // Only paths ending in .bmp, .jpg, .png or .jpeg, in any case, pass the filter; an empty
        // path never does.
        builder.filter(s -> !TextUtils.isEmpty(s) && (s.toLowerCase().endsWith(".bmp") || s.toLowerCase().endsWith(".jpg") || s.toLowerCase().endsWith(".png") || s.toLowerCase().endsWith(".jpeg")));
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                resultCallback.onCompelete(file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                resultCallback.onCompelete(outputPath);
            }

            @Override
            public void onStart() {
            }
        });
        // Asks Luban to keep the alpha channel only for .png output, since other formats here
        // carry no transparency.
        builder.setFocusAlpha(outputPath.toLowerCase().endsWith(".png"));
        // The result is reported only through the listener; on error the original capture path is
        // returned.
        builder.launch();
    }

    /**
     * Compresses the file behind the intent's data URI. Unlike compressOutputImage, a failure
     * reports an empty string, and there is no quality check.
     */
    public void compressImageFromIntent(final Context context, Intent intent, ResultCallback resultCallback) {
        String path = getPathFromIntent(context, intent);
        if (path == null) {
            path = "";
        }
        Luban.Builder builder = Luban.with(AppContext.getApplication());
        builder.load(path);
        builder.filter(s -> !TextUtils.isEmpty(s) && (s.toLowerCase().endsWith(".bmp") || s.toLowerCase().endsWith(".jpg") || s.toLowerCase().endsWith(".png") || s.toLowerCase().endsWith(".jpeg")));
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                resultCallback.onCompelete(file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                resultCallback.onCompelete("");
            }

            @Override
            public void onStart() {
            }
        });
        // An unresolved URI gives an empty path, which the filter rejects.
        builder.setFocusAlpha(path.toLowerCase().endsWith(".png"));
        builder.launch();
    }

    /**
     * path must not be null, since toLowerCase below would throw. On failure the callback gets the
     * input path back.
     */
    public void compressImagePath(final String path, ResultCallback resultCallback) {
        Luban.Builder builder = Luban.with(AppContext.getApplication());
        builder.load(path);
        builder.filter(s -> !TextUtils.isEmpty(s) && (s.toLowerCase().endsWith(".bmp") || s.toLowerCase().endsWith(".jpg") || s.toLowerCase().endsWith(".png") || s.toLowerCase().endsWith(".jpeg")));
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                resultCallback.onCompelete(file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                resultCallback.onCompelete(path);
            }

            @Override
            public void onStart() {
            }
        });
        builder.setFocusAlpha(path.toLowerCase().endsWith(".png"));
        builder.launch();
    }

    /**
     * Builds the capture intent for an Activity host. It adds every front-camera extra when a
     * front camera exists, whatever the manufacturer, then sets outputPath through createOutputUri
     * before launching.
     */
    public final void startCaptureActivity(Activity activity, String action, int requestCode, int cameraFacing) {
        Intent intent = new Intent(action);
        intent.putExtra("orientation", 0);
        if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            if(hasCameraFacing(cameraFacing)){
                intent.putExtra("camerasensortype", 2);
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                intent.putExtra("camerafacing", "front");
                intent.putExtra("previous_mode", "front");
                intent.putExtra("default_camera", "1");
                intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");//指定访问华为摄像头
            }
        }
        Uri uri = createOutputUri(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * setDataAndType is used because setType alone would clear the data URI set by the
     * constructor.
     */
    public void pickImageFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * applyContentAction runs before setDataAndType; changing the action keeps the data and type
     * set afterwards.
     */
    public void pickImagesFragment(final Fragment fragment, Boolean allowMultiple, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        applyContentAction(allowMultiple, intent);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public void pickMediaFragment(final Fragment fragment, Boolean allowMultiple, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        applyContentAction(allowMultiple, intent);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        fragment.startActivityForResult(intent, requestCode);
    }

    public void captureImage(Activity activity, int requestCode) {
        captureMediaActivity(activity, MediaStore.ACTION_IMAGE_CAPTURE, requestCode, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * A FragmentActivity goes through PermissionRequester and captures from its callback on a
     * grant. Any other Activity is checked with PermissionHelper: if a permission is missing it
     * only requests and returns; otherwise it captures at once.
     */
    public void captureMediaActivity(final Activity activity, final String action, final int requestCode, final int cameraFacing) {
        if (activity instanceof FragmentActivity) {
            PermissionRequester.INSTANCE.requestCamera(((FragmentActivity) activity).getSupportFragmentManager(),
                    (it) -> onCameraPermissionResult(activity, action, requestCode, cameraFacing, it));
        } else {
            String[] permissions = PermissionHelper.cameraPermissions;
            if (!PermissionHelper.hasAllPermissions(activity, permissions)) {
                PermissionHelper.requestPermissions2(activity, permissions, PermissionHelper.requestCodeCamera);
            } else {
                startCaptureActivity(activity, action, requestCode, cameraFacing);
            }
        }
    }

}
