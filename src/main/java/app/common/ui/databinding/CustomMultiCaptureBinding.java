/*
 * Wraps an inflated activity_custom_mutil_capture layout: a root FrameLayout holding a preview
 * SurfaceView, the scan area and scan line, a ScanResultView, and three ImageViews used as back,
 * light and gallery buttons. inflate builds the tree and passes it to bind, which casts the root.
 * The constructor looks up every child at once.
 */
package app.common.ui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.component.scan.ScanResultView;

/**
 * The views of layout activity_custom_mutil_capture that the code uses.
 */
public final class CustomMultiCaptureBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final SurfaceView surfaceView;
    public final FrameLayout scanArea;
    public final ImageView scanLine;
    public final ScanResultView scanResultView;
    public final ImageView backButton;
    public final ImageView lightButton;
    public final ImageView galleryButton;

    /**
     * Lookups run in field order, and the first missing id throws a NullPointerException naming
     * that resource. The binding is therefore never built with some views absent.
     */
    private CustomMultiCaptureBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.surfaceView = find(rootView, R.id.sv_scan_preview);
        this.scanArea = find(rootView, R.id.fl_scan_area);
        this.scanLine = find(rootView, R.id.iv_scan_line);
        this.scanResultView = find(rootView, R.id.v_scan_result);
        this.backButton = find(rootView, R.id.iv_scan_back);
        this.lightButton = find(rootView, R.id.iv_scan_light);
        this.galleryButton = find(rootView, R.id.iv_scan_gallery);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CustomMultiCaptureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CustomMultiCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout root instead of the parent, and the
        // FrameLayout cast in bind requires that root. parent must not be null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.activity_custom_mutil_capture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CustomMultiCaptureBinding bind(View rootView) {
        return new CustomMultiCaptureBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
