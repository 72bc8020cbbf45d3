/*
 * Groups Android runtime permissions by feature and maps permission type numbers 0..7 to those
 * groups, optionally paired with a localized description. Type numbers outside 0..7 throw
 * IllegalArgumentException. Storage, image and video groups are picked once at class load from the
 * SDK level. All checks go through hasPermission, and requestPermissions2 sends each request
 * through the Activity or fragment it is given. The remaining helpers open the app's settings
 * pages.
 */
package app.common.device;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.quaralia.core.R;

import app.common.AppContext;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * @description 权限相关帮助类
 */
public class PermissionHelper {
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Chosen once at class load. TIRAMISU and later use the granular READ_MEDIA_* permissions;
     * earlier versions use WRITE_EXTERNAL_STORAGE.
     */
    public static final String[] storagePermissions =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO} : 
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] imagePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] videoPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_VIDEO} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    public static final String[] smsPermissions = new String[]{Manifest.permission.SEND_SMS};
    public static final String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] microphonePermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Public mutable statics. A caller's onRequestPermissionsResult compares against these, so
     * changing one at runtime changes which code later requests use.
     */
    public static int requestCodeLocation = 1000;
    public static int requestCodeStorage = 1001;
    public static int requestCodePhone = 1002;
    public static int requestCodeCamera = 1003;
    public static int requestCodeSms = 1004;
    public static int requestCodeContacts = 1005;
    public static int requestCodeMicrophone = 1006;
    public static int requestCodeCameraAndMicrophone = 1007;
    /**
     * 判断有公共存储读取权限
     */
    public static Boolean hasStorageAccess(Context context) {
        // From R onward, storage access means all-files access (isExternalStorageManager), and
        // storagePermissions are not checked. Below R, every entry in storagePermissions must be
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return hasAllPermissions(context, storagePermissions);
        }
    }

    /**
     * Stops at the first permission not granted. An empty array gives TRUE.
     */
    public static Boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Throws IllegalArgumentException for any type outside 0..7.
     */
    public static Boolean hasPermissionType(Context context, int permissionType) throws IllegalArgumentException {
        return hasAllPermissions(context, getPermissionsByType(permissionType));
    }

    /**
     * 判断有指定权限
     */
    public static Boolean hasPermission(Context context, String permission) {
        // Any exception from the check is swallowed, and the permission counts as not granted.
        boolean result = false;
        try {
            result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取系统设置中应用的详情页面Intent
     */
    public static Intent createAppSettingsIntent(Context context) {
        // NEW_TASK lets a non-Activity context start the page. NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep the settings screen out of the back stack and the recents list.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Types 0..6 return the shared static arrays themselves, not copies, so writing to the result
     * changes the field.
     */
    public static String[] getPermissionsByType(int permissionType) {
        String[] permissions;
        switch (permissionType) {
            case 0: // location
                permissions = locationPermissions;
                break;
            case 1: // storage
                permissions = storagePermissions;
                break;
            case 2: // phone
                permissions = phonePermissions;
                break;
            case 3: // camera
                permissions = cameraPermissions;
                break;
            case 4: // sms
                permissions = smsPermissions;
                break;
            case 5: // contacts
                permissions = contactPermissions;
                break;
            case 6: // microphone
                permissions = microphonePermissions;
                break;
            case 7: // camera and microphone
                // Camera entries come first, then microphone entries. With one each, the result is
                // [CAMERA, RECORD_AUDIO].
                permissions = new String[cameraPermissions.length + microphonePermissions.length];
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    if (i < cameraPermissions.length) {
                        permissions[i] = cameraPermissions[i];
                    } else {
                        permissions[i] = microphonePermissions[i - cameraPermissions.length];
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("permissionType:" + permissionType + " is not supported");
        }
        return permissions;
    }

    /**
     * Same type-to-group mapping as getPermissionsByType, plus a description read from the
     * application's string resources. Each call builds a new Pair.
     */
    public static kotlin.Pair<String[], String> getPermissionWithDescription(int permissionType) {
        kotlin.Pair<String[], String> result;
        switch (permissionType) {
            case 0: // location
                result = new kotlin.Pair<>(locationPermissions, AppContext.getApplication().getString(R.string.permission_location_description));
                break;
            case 1: // storage
                result = new kotlin.Pair<>(storagePermissions, AppContext.getApplication().getString(R.string.permission_storage_description));
                break;
            case 2: // phone
                result = new kotlin.Pair<>(phonePermissions, AppContext.getApplication().getString(R.string.permission_phone_description));
                break;
            case 3: // camera
                result = new kotlin.Pair<>(cameraPermissions, AppContext.getApplication().getString(R.string.permission_camera_description));
                break;
            case 4: // sms
                result = new kotlin.Pair<>(smsPermissions, AppContext.getApplication().getString(R.string.permission_sms_description));
                break;
            case 5: // contacts
                result = new kotlin.Pair<>(contactPermissions, AppContext.getApplication().getString(R.string.permission_contact_description));
                break;
            case 6: // microphone
                result = new kotlin.Pair<>(microphonePermissions, AppContext.getApplication().getString(R.string.permission_microphone_description));
                break;
            case 7: // camera and microphone
                String[] permissions = new String[cameraPermissions.length + microphonePermissions.length];
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    if (i < cameraPermissions.length) {
                        permissions[i] = cameraPermissions[i];
                    } else {
                        permissions[i] = microphonePermissions[i - cameraPermissions.length];
                    }
                }
                String cameraDescription = AppContext.getApplication().getString(R.string.permission_camera_description);
                String microphoneDescription = AppContext.getApplication().getString(R.string.permission_microphone_description);
                // Both descriptions are joined with a full-width comma, in the same
                // camera-then-microphone order as the permission array.
                result = new kotlin.Pair<>(permissions, cameraDescription + "，" + microphoneDescription);
                break;
            default:
                throw new IllegalArgumentException("permissionType:" + permissionType + " is not supported");
        }
        return result;
    }

    /**
     * 应用设置中应用的详情页面。
     *
     * @param context 需要传应用内的 Context
     */
    public static void openAppSettings(Context context) {
        context.startActivity(createAppSettingsIntent(context));
    }

    /**
     * android 11以上设置文件全部文件的权限。
     *
     * @param context 需要传应用内的 Context
     */
    public static void openAllFilesAccessSettings(Context context) {
        // From R onward it opens the all-files access page for this package; on earlier versions
        // it falls back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } else {
            openAppSettings(context);
        }
    }

    /**
     * Same check as hasPermissionType but through hasActivityPermission. It returns FALSE at the
     * first missing permission and throws for unknown types.
     */
    public static Boolean hasActivityPermissionType(Activity activity, int permissionType) throws IllegalArgumentException {
        String[] permissions = getPermissionsByType(permissionType);
        for (String permission : permissions) {
            if (!hasActivityPermission(activity, permission)) return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public static Boolean hasActivityPermission(Activity activity, String permission) {
        return hasPermission(activity, permission);
    }

    /**
     * Wraps one permission in a one-element array, so the request takes the same path as group
     * requests.
     */
    public static void requestActivityPermission(Activity activity, String permission, int requestCode) {
        String[] permissions = new String[1];
        permissions[0] = permission;
        requestPermissions2(activity, permissions, requestCode);
    }

    /**
     * The permission result goes to the object that made the request. Platform and support
     * fragments request directly on M and later; below M they request through their activity. A
     * source of any other type makes no request.
     */
    public static void requestPermissions2(Object sourceObject, String[] permissions, int requestCode) {
        if (sourceObject instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) sourceObject, permissions, requestCode);
        } else if (sourceObject instanceof Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Fragment) sourceObject).requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(((Fragment) sourceObject).getActivity(), permissions, requestCode);
            }
        } else if (sourceObject instanceof androidx.fragment.app.Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((androidx.fragment.app.Fragment) sourceObject).requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(((androidx.fragment.app.Fragment) sourceObject).getActivity(), permissions, requestCode);
            }
        }
    }

    /**
     * Unknown types throw from getPermissionsByType before any request is made.
     */
    public static void requestPermissionType(Object sourceObject, int permissionType, int requestCode) throws IllegalArgumentException {
        String[] permissions = getPermissionsByType(permissionType);
        requestPermissions2(sourceObject, permissions, requestCode);
    }

}
