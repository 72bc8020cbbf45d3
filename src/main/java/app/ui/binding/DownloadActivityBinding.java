/*
 * Binds the wpl_download_activity layout to typed fields for a download screen: a file-type icon,
 * file name, size, percent and status texts, a progress bar, a stop icon, and open, start and
 * transpond buttons. inflate creates the layout detached and optionally adds it to a parent, then
 * bind checks every required view and builds the instance. All fields are final and set once in
 * the constructor, so the binding reflects the view tree as it was found at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.quaralia.ui.widget.NbImageView;

public final class DownloadActivityBinding implements ViewBinding {

    public final ImageView fileTypeIcon;

    public final LinearLayout root;

    public final Button openButton;

    public final NbImageView stopIcon;

    public final Button startButton;

    public final Button transpondButton;

    public final ProgressBar progressBar;

    public final TextView filenameText;

    public final TextView filesizeText;

    public final TextView percentText;

    public final TextView statusText;

    /**
     * Takes the views in the same order bind finds them; rootView becomes root, which getRoot
     * returns.
     */
    public DownloadActivityBinding(LinearLayout rootView, ImageView fileTypeIcon, LinearLayout statusLayout, NbImageView stopIcon, Button openButton, Button startButton, Button transpondButton, ProgressBar progressBar, TextView filenameText, TextView filesizeText, TextView percentText, TextView statusText) {
        this.root = rootView;
        this.fileTypeIcon = fileTypeIcon;
        this.stopIcon = stopIcon;
        this.openButton = openButton;
        this.startButton = startButton;
        this.transpondButton = transpondButton;
        this.progressBar = progressBar;
        this.filenameText = filenameText;
        this.filesizeText = filesizeText;
        this.percentText = percentText;
        this.statusText = statusText;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Eleven lookups run in a fixed nested order, from iv_download_filetype to tv_download_status,
     * and each must succeed before the next one runs. ll_download_status is checked as a required
     * view too, so a layout without it fails here. Because id is set before each lookup, the
     * exception names the first missing view. For example, if ntv_download_start is absent, the
     * message ends with its resource name and the later ids are never looked up.
     */
    public static DownloadActivityBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.iv_download_filetype;
            ImageView fileTypeIcon = rootView.findViewById(id);
            if (fileTypeIcon != null) {
                id = R.id.ll_download_status;
                LinearLayout statusLayout = rootView.findViewById(id);
                if (statusLayout != null) {
                    id = R.id.niv_download_stop;
                    NbImageView stopIcon = rootView.findViewById(id);
                    if (stopIcon != null) {
                        id = R.id.ntv_download_open;
                        Button openButton = rootView.findViewById(id);
                        if (openButton != null) {
                            id = R.id.ntv_download_start;
                            Button startButton = rootView.findViewById(id);
                            if (startButton != null) {
                                id = R.id.ntv_download_transpond;
                                Button transpondButton = rootView.findViewById(id);
                                if (transpondButton != null) {
                                    id = R.id.pb_download_progress;
                                    ProgressBar progressBar = rootView.findViewById(id);
                                    if (progressBar != null) {
                                        id = R.id.tv_download_filename;
                                        TextView filenameText = rootView.findViewById(id);
                                        if (filenameText != null) {
                                            id = R.id.tv_download_filesize;
                                            TextView filesizeText = rootView.findViewById(id);
                                            if (filesizeText != null) {
                                                id = R.id.tv_download_percent;
                                                TextView percentText = rootView.findViewById(id);
                                                if (percentText != null) {
                                                    id = R.id.tv_download_status;
                                                    TextView statusText = rootView.findViewById(id);
                                                    if (statusText != null) {
                                                        // The cast assumes the layout root is a
                                                        // LinearLayout; any other root type throws
                                                        // ClassCastException here, after all lookups have
                                                        // succeeded.
                                                        return new DownloadActivityBinding((LinearLayout) rootView, fileTypeIcon,
                                                                statusLayout, stopIcon, openButton, startButton, transpondButton,
                                                                progressBar, filenameText, filesizeText, percentText, statusText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null, since a full match returns above; control
            // then falls to the throw.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * With no parent, the root's layout_ attributes have nothing to be resolved against, so the
     * view gets no layout params from its XML until it is added somewhere.
     */
    public static DownloadActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DownloadActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the inflated view, not the parent, and bind
        // needs that view. A given parent still shapes the layout params. attachToParent true with
        // a null parent fails at addView.
        View root = inflater.inflate(R.layout.wpl_download_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
