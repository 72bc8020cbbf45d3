/*
 * Drives the app's image handling and the camera picker under Robolectric with native graphics,
 * against a backend started once for the class. The image tests go through the loader from the
 * service locator, through the download task into the cache, and through the watermark task on
 * PNGs written to the cache directory. The picker tests grant permissions through the shadow
 * application, read the intent the activity started, and feed permission results back by hand.
 * Asynchronous results are collected in copy-on-write lists that callbacks fill, and waitFor runs
 * the main looper until they show up.
 */
package app.image;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.quaralia.app.AppHost;
import com.quaralia.core.serviceprovider.IFrmFunDelegatorServiceProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import app.common.device.ImagePicker;
import app.common.permission.PermissionRequester;
import app.image.task.AddMarkTask;
import app.image.uniLink.ImageUniLinkLocalTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images: the app's image loader and the image tasks (download, watermark); picking:
 * ImagePicker's camera capture behind the permission request, then compression.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAndPickerTest {
    /**
     * The application from AppHost.device, renewed for each test; its cache directory holds the
     * generated PNGs and the camera shots.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // BackendServer.base() gives the URLs that the loader and the download task fetch.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        app = AppHost.device();
    }

    /**
     * Unlike HomeTestSupport.await this fails the test on timeout: it idles the main looper every
     * 20 ms for at most 15 s, then asserts the condition once more.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Writes a square single-colour PNG at full quality, e.g. png("mark.png", 20, Color.RED) gives
     * a 20 by 20 red file in the cache directory.
     */
    private File png(String name, int size, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void appImageLoaderShowsAServerImage() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        List<String> states = new CopyOnWriteArrayList<>();
        ImageLoader loader = ServiceLocator.getService(IFrmFunDelegatorServiceProvider.class).getFunDelegator();
        // The listener records each status query it gets; exactly one, isReady, is expected, and a
        // failed load would add "failed" instead.
        loader.loadWithListener(activity, view, BackendServer.base() + "static/icon/demoapplet.png", new LoadStatus() {
            public boolean isReady() { states.add("ready"); return false; }
            public boolean isFailed() { states.add("failed"); return false; }
        });
        waitFor(() -> !states.isEmpty());
        assertEquals(List.of("ready"), states);
        // The drawable is set apart from the status call, so it is waited for on its own.
        waitFor(() -> view.getDrawable() != null);
    }

    /**
     * Keeps success and error answers in one list, so a test waits on the list either way and then
     * checks the return code; progress reports are ignored.
     */
    private static class Result implements APImageDownLoadCallback {
        final List<APImageDownloadRsp> answers = new CopyOnWriteArrayList<>();
        public void onSucc(APImageDownloadRsp rsp) { answers.add(rsp); }
        public void onError(APImageDownloadRsp rsp, Exception e) { answers.add(rsp); }
        public void onProcess(String id, int progress) { }
    }

    @Test
    public void downloadTaskFetchesIntoTheCacheAndAMissingImageFails() throws Exception {
        Result ok = new Result();
        // The answer arrives through the callback, not through call(), hence the wait; the
        // answer's message is passed as the assertion text so a failure shows why.
        new ImageUniLinkLocalTask(new ImageRequest(BackendServer.base() + "static/icon/certapplet.png", new DisplayImageOptions(), null, ok), null).call();
        waitFor(() -> !ok.answers.isEmpty());
        assertEquals(ok.answers.get(0).getRetmsg().getMsg(), APImageRetMsg.RETCODE.SUC, ok.answers.get(0).getRetmsg().getCode());
        // The source path names the downloaded file in the cache, which must not be empty.
        assertTrue(new File(ok.answers.get(0).getSourcePath()).length() > 0);

        Result missing = new Result();
        // A path the backend does not serve ends in DOWNLOAD_FAILED, reported through onError.
        new ImageUniLinkLocalTask(new ImageRequest(BackendServer.base() + "rest/none.png", new DisplayImageOptions(), null, missing), null).call();
        waitFor(() -> !missing.answers.isEmpty());
        assertEquals(APImageRetMsg.RETCODE.DOWNLOAD_FAILED, missing.answers.get(0).getRetmsg().getCode());
    }

    @Test
    public void watermarkIsDrawnAndAMissingMarkIsAnError() throws Exception {
        File photo = png("photo.png", 200, Color.WHITE);
        File mark = png("mark.png", 20, Color.RED);
        DisplayImageOptions options = new DisplayImageOptions();
        options.setImageMarkRequest(new APImageMarkRequest(mark.getPath(), 4, 100, 0, 0, 5, 5, 0));
        // AddMarkTask answers synchronously through call(), unlike the download task, so no wait
        // is needed.
        assertEquals(APImageRetMsg.RETCODE.SUC,
                new AddMarkTask(new ImageRequest(photo.getPath(), options, null, null)).call().getRetmsg().getCode());

        // A mark file that does not exist is reported as UNKNOWN_ERROR in the answer rather than
        // thrown.
        options.setImageMarkRequest(new APImageMarkRequest("/nowhere/mark.png", 4, 100, 0, 0, 5, 5, 0));
        assertEquals(APImageRetMsg.RETCODE.UNKNOWN_ERROR,
                new AddMarkTask(new ImageRequest(photo.getPath(), options, null, null)).call().getRetmsg().getCode());
    }

    @Test
    public void cameraCaptureStartsOnlyAfterTheGrantAndTheShotIsCompressed() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImagePicker picker = new ImagePicker();
        // The shot is written under this cache subfolder, so getOutputPath points there.
        picker.saveDirectory = app.getCacheDir().getPath() + File.separator + "shots" + File.separator;
        // CAMERA is granted before captureImage, so the capture intent is started once the looper
        // idles; 7 is the request code passed through.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        picker.captureImage(activity, 7);
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // Random noise, seeded with 7 so every run is the same, makes a 1200 by 900 JPEG at
        // quality 100 large, which gives compression something to shrink.
        int[] noise = new java.util.Random(7).ints(1200 * 900).toArray();
        Bitmap shot = Bitmap.createBitmap(noise, 1200, 900, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picker.getOutputPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        List<String> done = new CopyOnWriteArrayList<>();
        // The callback receives the path of a new file; it must differ from the shot's path and be
        // smaller than the shot.
        picker.compressOutputImage(done::add);
        waitFor(() -> !done.isEmpty());
        assertNotEquals(picker.getOutputPath(), done.get(0));
        assertTrue(new File(done.get(0)).length() < new File(picker.getOutputPath()).length());
    }

    /** A request queued behind the camera's asks once the camera's answer is in, and reports its own answer. */
    @Test
    public void aRequestQueuedBehindTheCameraAsksAndReportsAfterIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> answers = new CopyOnWriteArrayList<>();
        // The camera request goes first and the microphone request queues behind it; after idling,
        // only the camera's request is open.
        PermissionRequester.INSTANCE.requestCamera(activity.getSupportFragmentManager(), granted -> {
            answers.add("camera " + granted);
            return Unit.INSTANCE;
        });
        PermissionRequester.INSTANCE.requestMicrophone(activity.getSupportFragmentManager(), granted -> {
            answers.add("microphone " + granted);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Each answer grants first and then feeds the result in; the second answer must have asked
        // RECORD_AUDIO, showing the microphone was only asked after the camera's answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(activity);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(Manifest.permission.RECORD_AUDIO, answer(activity)[0]);
        // Both callbacks ran, in request order, each with true.
        assertEquals(Arrays.asList("camera true", "microphone true"), answers);
    }

    /** The system's answer (all granted) to the activity's open permission dialog, which the dialog's closing ends; the permissions asked. */
    private static String[] answer(AppCompatActivity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Android's Activity ignores a new permission request while this flag is set; clearing it
        // lets the queued request be asked.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every asked permission
        // reads as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return asked.requestedPermissions;
    }
}
