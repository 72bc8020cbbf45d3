/*
 * Gives web pages nine static native actions, chosen in callMethod by string comparison: liveness
 * face capture, reading an image file as Base64, logout, saving a Base64 image to the gallery,
 * sharing a URL to WeChat as a QR image, zipping and uploading a log folder, deleting a backup
 * zip, scanning, and checking storage permission. Results go back through the bridge Callback,
 * often later from an SDK or network callback. The static zipFile is the one piece of shared
 * state: compressToZip sets it, and uploadLog's upload and its cleanup callbacks read it.
 * uploadLog runs on its own thread, which loops on a Looper until an upload callback quits it.
 */
package com.quaralia.app.mobileshield.restapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.mobileframenew.mshield.test.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.junyufr.sdk.live.enums.ActionDifficult;
import com.junyufr.sdk.live.enums.ActionType;
import com.junyufr.sdk.live.widget.LiveActivity;
import com.junyufr.sdk.live.widget.bean.Action;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import base.framework.common.util.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.account.core.info.AccountInfo;
import lib.live.core.error.util.LiveError;
import app.util.AppHelper;
import platform.module.web.bridge.JsBridgeRequest;
import app.common.ConfigStore;
import app.common.device.PermissionHelper;
import app.common.device.DeviceInfo;
import com.framework.core.common.helper.QrCodeHelper;
import app.framework.common.support.file.FileUtil;
import app.scan.ScanHelper;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BztEjsApi implements IBridgeImpl {

    public static String RegisterName = "BztEjsApi";
    /**
     * Static, so the latest compressToZip call decides which file uploadLog sends and deletes.
     */
    private static File zipFile;

    /**
     * Requests three easy actions (shake, nod, mouth) and three pictures through intent extras,
     * then starts the capture screen; the outcome reaches the page only through the listener
     * methods below.
     */
    public static void ZJFaceVerity(final JsBridgeRequest request, EJSWebView wv, JSONObject param, final Callback callback) {
        Intent intent = new Intent(wv.getContext(), LiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ArrayList<Action> actionArray = new ArrayList<>();
        actionArray.add(new Action(ActionType.SHAKE, ActionDifficult.EASY));
        actionArray.add(new Action(ActionType.NOD, ActionDifficult.EASY));
        actionArray.add(new Action(ActionType.MOUTH, ActionDifficult.EASY));
        intent.putExtra("actionArray", actionArray);
        intent.putExtra("takePictureCount", 3);
        intent.putExtra("timeout", 0);
        intent.putExtra("showTip", false);
        intent.putExtra("stopWhenWrong", false);
        LiveActivity.D1(new LiveActivity.e() {
            @Override
            public void allActionComplete(byte[] images) {
                // NO_WRAP keeps the Base64 text free of line breaks; the page receives it as
                // {"faceData": ...}.
                String faceData = android.util.Base64.encodeToString(images, android.util.Base64.NO_WRAP);
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("faceData", faceData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.applySuccess(resultObj);
            }

            @Override
            public void stopByError(int errorCode) {
                // The numeric code is joined directly to its LiveError text with no separator, so
                // code 3 yields "3" followed by that text.
                callback.applyFail(errorCode + LiveError.getErrorText(errorCode));
            }
        });
        request.getPageControl().getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Encodes as PNG, which ignores the quality value of 100. When needRecycle is true the bitmap
     * is recycled after compressing, so the caller must not use it again.
     */
    private static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void checkCertPermissions(JsBridgeRequest request, EJSWebView wv, JSONObject param, Callback callback) {
        // On API 30 and later this needs all-files access; below that it needs every permission in
        // storagePermissions. It answers "0" through applyFail and "1" through applySuccess.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
                ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionHelper.hasAllPermissions(wv.getContext(), PermissionHelper.storagePermissions))) {
            callback.applyFail("0");
        } else {
            callback.applySuccess("1");
        }
    }

    /**
     * sourcePath 源文件路径
     * zipPath    压缩包路径
     */
    private static void compressToZip(String sourcePath, String zipPath, String zipName) {
        File sourceFile = new File(sourcePath);
        File zipDir = new File(zipPath);
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        zipFile = new File(zipDir + File.separator + zipName);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            writeZip(sourceFile, "", zos);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static void deleteCertBackUpFile(JsBridgeRequest request, EJSWebView wv, JSONObject param, Callback callback) {
        // Uses the same permission test as checkCertPermissions, then deletes files.zip under a
        // folder named after the package in external storage. Success is reported without checking
        // what FileUtil.deleteFile did.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
                ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionHelper.hasAllPermissions(wv.getContext(), PermissionHelper.storagePermissions))) {
            callback.applyFail(wv.getContext().getString(R.string.bzt_fixtools_delete_file_failed));
        } else {
            String targetDirName = wv.getContext().getPackageName();
            File targetDir = new File(Environment.getExternalStorageDirectory(), targetDirName);
            String filePath = targetDir.getAbsolutePath();
            File cfccLogFile = new File(filePath, "files.zip");
            FileUtil.deleteFile(cfccLogFile);
            callback.applySuccess(wv.getContext().getString(R.string.bzt_fixtools_delete_file_successful));
        }
    }

    /**
     * Deletes children depth-first and returns false at the first child that cannot be deleted.
     * For a plain file such as zipFile, it just deletes the file.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 扫一扫
     */
    public static void goScan(JsBridgeRequest request, EJSWebView wv, JSONObject param, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", 2);
        // Scan type 2 is passed through to ScanHelper; the scanned text is returned as
        // "resultData". The lambda returns null to satisfy the callback's return type.
        ScanHelper.INSTANCE.startScan(false, jsonObject, resultData -> {
            JsonObject result = new JsonObject();
            result.addProperty("resultData", resultData);
            callback.applySuccess(result);
            return null;
        });
    }

    public static void imgToBase64(final JsBridgeRequest request, EJSWebView wv, JSONObject param, final Callback callback) {
        String fileBase64 = "";
        if (param.has("imgPath")) {
            String imagePath = param.optString("imgPath");
            // 只读取应用缓存目录或外部存储中的图片
            if (imagePath != null && imagePath.length() > 0 && (FileUtils.isInsideDir(wv.getContext().getCacheDir(), new File(imagePath))
                    || FileUtils.isInsideDir(Environment.getExternalStorageDirectory(), new File(imagePath)))) {
                try {
                    File imgFile = new File(imagePath);
                    //将图片转化为字节数组
                    FileInputStream fis = new FileInputStream(imgFile);
                    // The buffer is sized to the file's length, and its contents are taken from
                    // one read call. Base64.DEFAULT inserts line breaks into the encoded text.
                    byte[] buffer = new byte[(int) imgFile.length()];
                    fis.read(buffer);
                    fis.close();
                    fileBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                } catch (Exception e) {
                    // After the toast, fileBase64 is still empty, so the check below reports the
                    // path failure.
                    Toast.makeText(request.getPageControl().getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // An empty result covers a missing key, a path outside the cache or external storage
        // folders, a read error, and an empty file.
        if (TextUtils.isEmpty(fileBase64)) {
            callback.applyFail(wv.getContext().getString(R.string.bzt_check_picture_path));
        } else {
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("base64", fileBase64);
                callback.applySuccess(resultObj);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.applyFail("请稍后重试！");
            }
        }
    }

    public static void logout(JsBridgeRequest request, EJSWebView view, JSONObject params, Callback callback) {
        // No callback result is sent for logout.
        EpointAppManager.getInstance().logout();
    }

    public static void saveImage(final JsBridgeRequest request, EJSWebView wv, JSONObject param, final Callback callback) {
        String imageData = param.optString("imageUrl");
        // Accepts a data URI and keeps the part after the first comma, so
        // "data:image/png;base64,iVBOR..." becomes "iVBOR...". Plain Base64 text passes through
        // unchanged.
        if (!TextUtils.isEmpty(imageData) && imageData.contains(",")) {
            String[] dataArray = imageData.split(",");
            imageData = dataArray[1];
        }
        byte[] imageDataByte = android.util.Base64.decode(imageData, android.util.Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageDataByte, 0, imageDataByte.length);
        if (bitmap == null) {
            callback.applyFail(wv.getContext().getString(R.string.bzt_image_processing_failure));
        } else {
            // Inserted into MediaStore with no title or description, then a media scan broadcast
            // is sent for a fixed path.
            MediaStore.Images.Media.insertImage(wv.getContext().getContentResolver(), bitmap, null, null);
            wv.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/namecard/")));
            callback.applySuccess(wv.getContext().getString(R.string.bzt_image_inserted_successfully));
        }
    }

    /**
     * 分享微信
     */
    public static void shareWeixin(final JsBridgeRequest request, EJSWebView wv, JSONObject param, Callback shareCallback) {
        boolean isInstalled = DeviceInfo.isAppInstalled(request.getPageControl().getContext(), "com.tencent.mm");
        if (!isInstalled) {
            //未安装微信
            shareCallback.applyFail(wv.getContext().getString(R.string.bzt_wx_please_install_wx));
            return;
        }

        // The callback is stored in a static field of whichever entry activity matches the package
        // type. This method never reports success itself; only the failure paths here use the
        // callback.
        if (AppHelper.isTestPackage()) {
            WXEntryActivity.shareCallback = shareCallback;
        } else {
            com.quaralia.mobileframenew.mshield.upperversion.wxapi.WXEntryActivity.shareCallback = shareCallback;
        }
        // "imageUrl" is the text encoded into the QR code, not an image to download.
        String shareUrl = param.optString("imageUrl");
        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareUrl)) {
            shareCallback.applyFail(wv.getContext().getString(R.string.bzt_wx_failed_to_generate_qr_code));
            return;
        }
        String base64QrCode = "";
        try {
            // 先生成二维码，再转base64
            base64QrCode = QrCodeHelper.createQrCode(shareUrl, BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            e.printStackTrace();
            // After a failure, base64QrCode stays empty, so the block below is skipped and nothing
            // is sent.
            shareCallback.applyFail(wv.getContext().getString(R.string.bzt_wx_failed_to_generate_qr_code));
        }

        if (!TextUtils.isEmpty(base64QrCode)) {
            byte[] imageDataByte = android.util.Base64.decode(base64QrCode, android.util.Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageDataByte, 0, imageDataByte.length);

            Context context = wv.getContext();
            ConfigStore config = ConfigStore.INSTANCE;
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(context, config.getString("WX_PAY_APP_ID"), true);
            // 将应用的appId注册到微信
            api.registerApp(config.getString("WX_PAY_APP_ID"));

            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            // The 130x130 thumbnail is encoded by bmpToByteArray, which also recycles it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 130, 130, true);
            bitmap.recycle();  //释放原图资源
            msg.thumbData = bmpToByteArray(thumbBmp, true);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img" + System.currentTimeMillis();//transaction字段用于唯一标识一个请求（必传）
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  //发送到会话
            // Sets the current account's open id on the request.
            req.userOpenId = AccountInfo.getUserOpenId();
            //调用api接口，发送数据到微信
            api.sendReq(req);
        }
    }

    public static void uploadLog(final JsBridgeRequest request, final EJSWebView wv, JSONObject paramJson, final Callback callback) {
        // Logs are read from ccitLogs under the app's external Documents folder, and CYTar.zip is
        // written to that Documents folder.
        File logDir = new File(wv.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/ccitLogs");
        File zipDir = new File(wv.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath());
        // The worker thread prepares its own Looper and blocks in Looper.loop until an upload
        // callback, or a null call, quits it, which keeps the thread alive for the whole upload.
        new Thread(() -> {
            try {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                request.getPageControl().showLoading();

                // Must run before upLoadLog, which reads the zipFile that this call sets.
                compressToZip(logDir.getPath(), zipDir.getPath(), "CYTar.zip");

                retrofit2.Call<ResponseBody> call = BztApiCall.upLoadLog(zipFile);
                // A null call quits the loop without hiding the loading indicator or invoking the
                // page callback.
                if (call != null) {
                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                            // The zip is deleted on both failure and success before the result is
                            // reported.
                            if (zipFile.exists()) {
                                deleteDir(zipFile);
                            }
                            request.getPageControl().hideLoading();
                            callback.applyFail(wv.getContext().getString(R.string.bzt_fixtools_upload_failed));
                            looper.quit();
                        }

                        @Override
                        public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                if (zipFile.exists()) {
                                    deleteDir(zipFile);
                                }
                                request.getPageControl().hideLoading();
                                callback.applySuccess(wv.getContext().getString(R.string.bzt_fixtools_upload_successful));
                            } else {
                                if (zipFile.exists()) {
                                    deleteDir(zipFile);
                                }
                                request.getPageControl().hideLoading();
                                callback.applyFail(wv.getContext().getString(R.string.bzt_fixtools_upload_failed));
                            }
                            looper.quit();
                        }
                    });
                } else {
                    looper.quit();
                }
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
                request.getPageControl().hideLoading();
                callback.applyFail(wv.getContext().getString(R.string.bzt_fixtools_upload_failed));
            }
        }).start();
    }

    /**
     * Each subdirectory adds its name and "/" to the prefix, and each file is written as prefix
     * plus its name. Empty folders produce no entries. Files are copied in 10 KiB chunks, and any
     * error is rethrown with the original message and that exception's cause.
     */
    private static void writeZip(File sourceFile, String path, ZipOutputStream zos) {
        if (sourceFile.isDirectory()) {
            for (File subFile : sourceFile.listFiles()) {
                writeZip(subFile, subFile.isDirectory() ? path + subFile.getName() + "/" : path, zos);
            }
        } else {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile))) {
                ZipEntry zipEntry = new ZipEntry(path + sourceFile.getName());
                zos.putNextEntry(zipEntry);
                int len ;
                byte[] buf = new byte[1024 * 10];
                while ((len = bis.read(buf, 0, 1024 * 10)) != - 1) {
                    zos.write(buf, 0, len);
                    zos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage(), e.getCause());
            }
        }
    }

    @Override
    public void callMethod(String interfaceName, JsBridgeRequest request, EJSWebView ejsWebView, JSONObject params, Callback callback) {

        // TextUtils.equals accepts a null name. Names that match no branch do nothing and leave
        // the callback untouched.
        if (TextUtils.equals("ZJFaceVerity", interfaceName)) {
            ZJFaceVerity(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("imgToBase64", interfaceName)) {
            imgToBase64(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("logout", interfaceName)) {
            logout(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("saveImage", interfaceName)) {
            saveImage(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("shareWeixin", interfaceName)) {
            shareWeixin(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("uploadLog", interfaceName)) {
            uploadLog(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("deleteCertBackUpFile", interfaceName)) {
            deleteCertBackUpFile(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("goScan", interfaceName)) { //扫一扫
            goScan(request, ejsWebView, params, callback);
        } else if (TextUtils.equals("checkCertPermissions", interfaceName)) {
            checkCertPermissions(request, ejsWebView, params, callback);
        }
    }

    @Override
    public ArrayList<String> provideMethodNames() {
        // Lists the nine names that callMethod's branches handle.
        ArrayList<String> methodNames = new ArrayList<>();
        methodNames.add("ZJFaceVerity");
        methodNames.add("imgToBase64");
        methodNames.add("logout");
        methodNames.add("saveImage");
        methodNames.add("shareWeixin");
        methodNames.add("uploadLog");
        methodNames.add("deleteCertBackUpFile");
        methodNames.add("goScan");
        methodNames.add("checkCertPermissions");
        return methodNames;
    }
}
