package mobile.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_chat_device that the code uses.
 */
public final class ChatDeviceBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final Button chatButton;

    private ChatDeviceBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.chatButton = find(rootView, R.id.btn_chat);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ChatDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChatDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_chat_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChatDeviceBinding bind(View rootView) {
        return new ChatDeviceBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
