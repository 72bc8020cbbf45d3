/*
 * Wraps an inflated login_device_check layout whose single looked-up view is the container inside
 * the root; inflate builds the tree, and bind casts the root and finds the container.
 */
package lib.core.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.app.R;

/**
 * View binding of layout/login_device_check.xml: one field for each view with an id.
 */
public final class LoginDeviceCheckBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout container;

    private LoginDeviceCheckBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginDeviceCheckBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Parent gives layout params without attaching; addView runs only when attachToParent is true.
     */
    public static LoginDeviceCheckBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_device_check, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Any view passed here must be the LinearLayout root of this layout, or the cast throws
     * ClassCastException.
     */
    public static LoginDeviceCheckBinding bind(View view) {
        return new LoginDeviceCheckBinding((LinearLayout) view);
    }
}
