/*
 * Serves a WebView file-input request by picking, from its first accept type, the camera, a video
 * recorder, the image or media picker, a file picker activity, or a dialog offering several of
 * these. Each result becomes content URIs for the pending callback. onShowFileChooser stores the
 * callback and calls openChooser, which launches pickers with request codes. onActivityResult
 * routes those codes to path delivery, one-by-one image compression, or parsing a JSON list of
 * paths. On these routes the answer goes through deliverResult, which hands the value over and
 * clears the callback, with null meaning cancel on denial, back-out, dialog dismissal or
 * onDestroy.
 */
package app.network.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.ejs.R;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import app.common.AppContext;
import app.common.device.ImagePicker;
import app.framework.common.support.file.FileUtil;
import app.common.permission.PermissionRequester;
import platform.core.base.common.ui.ToastUtil;
import platform.module.web.bridge.JsBridgeRequest;
import app.common.util.MessageTipUtil;
import app.framework.network.bridge.api.ChooserHost;
import app.framework.widget.dialog.chooser.ChooserDialog;

import kotlin.Unit;

public class FileChooser implements ChooserHost {

    /**
     * Request codes passed to the pickers and matched again in onActivityResult; the literal 12289
     * is also routed there for media picks made when video is accepted.
     */
    private static final int SYSTEM_CAMERA_CBK = 8193;
    private static final int PICK_IMAGES_CBK = 8194;
    private static final int PICK_FILE_CBK = 8195;
    private static final int CAPTURE_VIDEO_CBK = 8196;

    /**
     * Fragment of the hosting page, taken once at construction; pickers, permission requests and
     * the dialog are launched from it or its activity.
     */
    public final Fragment wvFragment;
    public ImagePicker fileHelper;
    /**
     * Localised labels loaded by init; openChooser maps accept types onto them, and a clicked
     * dialog item goes to the first label whose text equals it.
     */
    public String albumLabel;
    public String takePhotoLabel;
    public String fileLabel;
    /**
     * Pending WebView callback; deliverResult calls it once and clears it, so results arriving
     * with no new request are dropped.
     */
    public ValueCallback<Uri[]> fileNewCallBack;

    /**
     * Optional single-URI callback that deliverResult feeds with the first element, or null, and
     * then clears.
     */
    public ValueCallback singleFileCallback;

    public FileChooser(JsBridgeRequest request) {
        wvFragment = request.getPageControl().getFragment();
        // init fills the labels and picker helper that openChooser, the dialog and
        // onActivityResult all read.
        init();
    }

    /**
     * Static accessors over the fields, used from the anonymous dialog listener in
     * showChooserDialog.
     */
    public static String getAlbumLabel(FileChooser fileChooser) {
        return fileChooser.albumLabel;
    }

    public static Fragment getFragment(FileChooser fileChooser) {
        return fileChooser.wvFragment;
    }

    public static ImagePicker getFileHelper(FileChooser fileChooser) {
        return fileChooser.fileHelper;
    }

    public static String getTakePhotoLabel(FileChooser fileChooser) {
        return fileChooser.takePhotoLabel;
    }

    public static String getFileLabel(FileChooser fileChooser) {
        return fileChooser.fileLabel;
    }

    public static String getVideoLabel(FileChooser fileChooser) {
        return fileChooser.videoLabel;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, whatever the request code, cancels the pending request with null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SYSTEM_CAMERA_CBK) {
                // A camera photo is compressed first and the compressed path is delivered, while a
                // recorded video goes out as recorded.
                fileHelper.compressOutputImage(outputPath -> deliverPath(outputPath));
            } else if (requestCode == CAPTURE_VIDEO_CBK) {
                deliverPath(fileHelper.getOutputPath());
            } else if (requestCode == PICK_IMAGES_CBK || requestCode == 12289) {

                // Picked images or media are compressed starting at index 0; processUri and
                // onCompressed chain through the array and deliver it after the last item.
                Uri[] uris = fileHelper.getSelectedUris(data);
                processUri(wvFragment.getActivity(), 0, uris);

            } else if (requestCode == PICK_FILE_CBK) {
                // The file picker may return one path or a JSON array of paths; an array becomes a
                // URI array through listToUris, which may leave null slots, and anything else is
                // delivered as a single path.
                String path = FileUtil.getPathFromResult(wvFragment.getActivity(), data);

                try {
                    JsonElement element = new JsonParser().parse(path);
                    if (element.isJsonArray()) {
                        deliverResult(listToUris(new Gson().fromJson(new JsonParser().parse(path), new TypeToken<List<String>>() {
                        }.getType())));
                        return;
                    } else {
                        deliverPath(path);
                    }
                } catch (Exception e) {
                    // If parsing throws, the text is still treated as one path provided it is not
                    // blank; a blank path delivers nothing here.
                    if (!TextUtils.isEmpty(path.trim())) {
                        deliverPath(path);
                    }
                }
            }
        } else {
            // A cancelled or failed picker still answers the WebView, which expects its callback
            // to be called, with null meaning nothing was chosen.
            deliverResult(null);
        }
    }

    @Override
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored before anything launches, so an immediate denial or picker
        // failure can still answer it.
        setFileCallback(filePathCallback);
        // 无 accept 类型时提供相册和拍照，否则根据 mimeType 启动对应选择逻辑
        String[] params = fileChooserParams.getAcceptTypes();
        boolean multi = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

        // Only the first accept type is used; with none, an empty string selects the
        // album-and-camera choice.
        openChooser(params.length > 0 ? params[0] : "", multi);


    }

    public void openChooser(String acceptType, boolean multi) {

        // A null accept type ends here without answering the stored callback.
        if (acceptType == null) {
            return;
        }

        String typeCur;
        if (TextUtils.isEmpty(acceptType)) {
            typeCur = "image" + "_" + "camera";
        } else if ("*/*".equals(acceptType)) {
            typeCur = "image" + "_" + "camera" + "_" + "file";
        } else {
            String type = acceptType.split("/")[0];
            typeCur = type;
        }

        // Only a prefix of exactly imagevideo lets the album picker include video; it is replaced
        // before image so it becomes one album label rather than the album label followed by the
        // video label.
        boolean videoAccept = typeCur.contains("imagevideo");
        typeCur = typeCur.replace("imagevideo", albumLabel)
                .replace("image", albumLabel)
                .replace("camera", takePhotoLabel)
                .replace("file", fileLabel)
                .replace("video", videoLabel);
        // For example image_camera becomes the album and take-photo labels, two entries, so the
        // dialog opens, while image alone becomes the album label and opens the image picker.
        String[] chooseTypes = typeCur.split("_");
        // A single recognised label opens its picker directly, and any other non-blank label opens
        // the file picker. Several labels, or a blank one, go to the dialog.
        if (chooseTypes.length == 1) {
            if (takePhotoLabel.equals(chooseTypes[0])) {
                PermissionRequester.INSTANCE.requestCamera(wvFragment.getChildFragmentManager(), b -> onTakePhotoPermission(b));
            } else if (videoLabel.equals(chooseTypes[0])) {
                PermissionRequester.INSTANCE.requestCamera(wvFragment.getChildFragmentManager(), b -> onRecordPermission(b));
            } else if (albumLabel.equals(chooseTypes[0])) {
                try {
                    if (videoAccept) {
                        // With video accepted the media picker uses request code 12289, which
                        // onActivityResult handles like a plain image pick.
                        fileHelper.pickMediaFragment(wvFragment, multi, 12289);
                    } else {
                        fileHelper.pickImagesFragment(wvFragment, multi, PICK_IMAGES_CBK);
                    }
                } catch (Exception e) {
                    // If the album cannot be opened the user is told and the request is cancelled,
                    // so the page is not left waiting.
                    ToastUtil.showToast(AppContext.getApplication().getString(R.string.toast_no_album));
                    deliverResult(null);
                }
            } else if (!TextUtils.isEmpty(chooseTypes[0])) {
                try {
                    // The two-mode picker is used when its class loads, given 1 for multiple and 0
                    // for single selection; otherwise the other picker opens without a
                    // selection-mode argument.
                    Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                    FileChoose2Activity.startForResult(wvFragment, multi ? 1 : 0, true, PICK_FILE_CBK);
                } catch (ClassNotFoundException e) {
                    FileChooseActivity.startForResult(wvFragment, PICK_FILE_CBK);
                    e.printStackTrace();
                }

            } else {
                showChooserDialog(chooseTypes, videoAccept, multi);
            }
        } else {
            showChooserDialog(chooseTypes, videoAccept, multi);
        }

    }

    public ChooserDialog dialog;

    public String videoLabel;

    /**
     * Permission results arrive through a Kotlin Unit lambda, hence the null return; a denied
     * camera permission cancels the request.
     */
    private Unit onTakePhotoPermission(Boolean b) {
        if (b) {
            fileHelper.captureImageFragment(wvFragment, SYSTEM_CAMERA_CBK);
        } else {
            deliverResult(null);
        }
        return null;
    }

    /**
     * Same pattern as onTakePhotoPermission, but records through the system video capture action
     * under CAPTURE_VIDEO_CBK.
     */
    private Unit onRecordPermission(Boolean b) {
        if (b) {
            fileHelper.captureMediaFragment(wvFragment, MediaStore.ACTION_VIDEO_CAPTURE, CAPTURE_VIDEO_CBK);
        } else {
            deliverResult(null);
        }
        return null;
    }

    /**
     * Called once per image after compression: the slot is replaced only when compression produced
     * a different file, then the next index is processed, and after the last one the whole array,
     * including untouched original URIs, is delivered. For three picks this runs for i 0, 1 and 2
     * before a single delivery.
     */
    private void onCompressed(String originalPath, Uri[] uris, int i, Context context, String compressedPath) {
        if (!TextUtils.equals(compressedPath, originalPath)) {
            //压缩过再更新
            uris[i] = FileUtil.getUriForFile(context, new File(compressedPath));
        }
        if (i + 1 < uris.length) {
            processUri(context, i + 1, uris);
        } else {
            deliverResult(uris);
        }
    }

    /**
     * fileToUris returns null for a blank, missing or oversized path, so those cases reach the
     * page as a cancellation.
     */
    private void deliverPath(String outputPath) {
        Uri[] selectResult = fileToUris(outputPath);
        deliverResult(selectResult);
    }

    /**
     * Only a dismissal without a pick cancels; after an item click the launched picker answers
     * instead.
     */
    private void cancelIfDismissed(boolean isDismissWithoutSelection) {
        if (isDismissWithoutSelection) {
            deliverResult(null);
        }
    }

    public final void init() {

        fileHelper = new ImagePicker();
        albumLabel = AppContext.getApplication().getString(R.string.album);
        takePhotoLabel = AppContext.getApplication().getString(R.string.take_photo);
        fileLabel = AppContext.getApplication().getString(R.string.file_name);
        videoLabel = AppContext.getApplication().getString(R.string.record_video);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and dropped, then any pending request is cancelled so the page
        // is not left waiting once its fragment goes away.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        deliverResult(null);
    }

    public void setFileCallback(ValueCallback<Uri[]> filePathCallback) {
        this.fileNewCallBack = filePathCallback;
    }

    /**
     * Returns a one-element array, or null when the path is blank, the file is missing or it
     * exceeds the limit, with a toast for the last two.
     */
    public final Uri[] fileToUris(String outputPath) {
        Uri[] uris = null;
        if (!TextUtils.isEmpty(outputPath)) {
            File file = new File(outputPath);
            if (file.exists()) {
                // The limit is in megabytes, read from a string resource with 50 as the fallback
                // argument; 50 gives 52,428,800 bytes, and the long multipliers keep larger limits
                // from overflowing int.
                int maxSize = MessageTipUtil.parseInt(AppContext.getApplication().getString(R.string.file_limit_size), 50);
                if (file.length() > (maxSize * 1024L * 1024L)) {//控制图片上传大小
                    ToastUtil.showToast(AppContext.getApplication().getString(R.string.file_too_large, maxSize));
                } else {
                    uris = new Uri[]{FileUtil.getUri(file)};
                }

            } else {
                ToastUtil.showToast(AppContext.getApplication().getString(R.string.file_not_found));
            }
        }
        return uris;
    }

    public final Uri[] listToUris(List<String> outputs) {
        // Slots stay null for blank paths, and the loop stops at the first missing or oversized
        // file, leaving that slot and all later ones null; for three paths with the second too
        // large the result is a URI, null, null.
        Uri[] uris = new Uri[outputs.size()];
        int maxSize = MessageTipUtil.parseInt(AppContext.getApplication().getString(R.string.file_limit_size), 50);

        for (int i = 0; i < outputs.size(); i++) {
            String outputPath = outputs.get(i);
            if (!TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                if (file.exists()) {
                    if (file.length() > (maxSize * 1024L * 1024L)) {//控制图片上传大小
                        ToastUtil.showToast(AppContext.getApplication().getString(R.string.file_too_large, maxSize));
                        break;
                    } else {
                        uris[i] = FileUtil.getUri(file);
                    }

                } else {
                    ToastUtil.showToast(AppContext.getApplication().getString(R.string.file_not_found));
                    break;
                }
            }
        }
        return uris;
    }

    public void deliverResult(Uri[] selectResult) {
        // Each callback is cleared after one attempt, even if it throws, so a request never
        // receives two values.
        if (fileNewCallBack != null) {
            try {
                fileNewCallBack.onReceiveValue(selectResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileNewCallBack = null;
        }
        if (singleFileCallback != null) {
            try {
                // The single-file callback gets only the first URI, or null on cancel.
                singleFileCallback.onReceiveValue(selectResult == null ? null : selectResult[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            singleFileCallback = null;
        }
    }

    public final void processUri(Context context, int i, Uri[] uris) {
        // i must index into uris; the next item is only started from onCompressed, so items are
        // handled strictly one after another.
        String originPath = fileHelper.getPathFromUri(context, uris[i]);
        // 压缩图片后继续处理下一项
        fileHelper.compressImagePath(originPath, compressedPath -> {
            onCompressed(originPath, uris, i, context, compressedPath);
        });
    }

    public void showChooserDialog(String[] mChooseType, boolean videoAccept, boolean multi) {
        // A missing or blank first entry falls back to the take-photo and album choices.
        if (mChooseType == null || TextUtils.isEmpty(mChooseType[0])) {
            mChooseType = new String[]{takePhotoLabel, albumLabel};
        }

        // The dialog is built once per chooser and reused; its listener and items are set on each
        // show.
        if (dialog == null) {
            dialog = new ChooserDialog(wvFragment.getActivity());
        }
        // Clicked items are identified by their text, so each branch compares it with one label;
        // the video branch asks for camera permission before recording.
        dialog.setItemClickListener(new ChooserDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position, View item) {
                String content = ((TextView) item).getText().toString();
                if (getAlbumLabel(FileChooser.this).equals(content)) {
                    try {

                        if (videoAccept) {
                            getFileHelper(FileChooser.this).pickMediaFragment(getFragment(FileChooser.this), multi, 12289);
                        } else {
                            getFileHelper(FileChooser.this).pickImagesFragment(getFragment(FileChooser.this), multi, PICK_IMAGES_CBK);
                        }

                    } catch (Exception e) {
                        ToastUtil.showToast(AppContext.getApplication().getString(R.string.toast_no_album));
                        deliverResult(null);
                    }
                } else if (getTakePhotoLabel(FileChooser.this).equals(content)) {
                    PermissionRequester.INSTANCE.requestCamera(getFragment(FileChooser.this).getChildFragmentManager(), b -> onTakePhotoPermission(b));
                } else if (getFileLabel(FileChooser.this).equals(content)) {
                    try {
                        Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                        FileChoose2Activity.startForResult(getFragment(FileChooser.this), multi ? 1 : 0, true, PICK_FILE_CBK);
                    } catch (ClassNotFoundException e) {
                        FileChooseActivity.startForResult(getFragment(FileChooser.this), PICK_FILE_CBK);
                        e.printStackTrace();
                    }

                } else if (getVideoLabel(FileChooser.this).equals(content)) {
                    PermissionRequester.INSTANCE.requestCamera(getFragment(FileChooser.this).getChildFragmentManager(), b -> onRecordPermission(b));
                }
            }
        });
        dialog.setDismissCallback(isDismissWithoutSelection -> cancelIfDismissed(isDismissWithoutSelection));
        dialog.setItems(mChooseType);
        dialog.show();
    }

}
