/*
 * Creates a SurfaceView and registers itself as the callback of its holder. The camera is opened
 * when the surface is created and released when it is destroyed, so the camera lives only as long
 * as the surface. Each preview frame goes to the presenter given to newInstance.
 */
package face.liveness.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import face.liveness.FontStyle;
import face.liveness.presenter.LivePresenter;

/**
 * 前置摄像头预览，每一帧交给 LivePresenter
 */
@SuppressWarnings("deprecation")
public class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback {
    private LivePresenter presenter;
    private FontStyle fontStyle = FontStyle.FONT;
    private Camera camera;

    /**
     * The presenter is set only on this instance, not in an arguments bundle. A fragment the
     * system recreates has none, and the preview callback then passes no frames.
     */
    public static CameraPreviewFragment newInstance(LivePresenter presenter) {
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(frontCameraId());
            // This rotates only what is drawn on the surface. The frame bytes sent to the
            // presenter keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> {
                if (presenter != null) {
                    presenter.onPreviewFrame(data);
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front camera, id 0 is used whatever its facing. With no camera at all,
        // Camera.open throws, and that is caught above.
        return 0;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches the presenter after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
