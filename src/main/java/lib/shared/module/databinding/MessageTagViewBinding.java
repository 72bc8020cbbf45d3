package lib.shared.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/message_tag_view.xml, whose root is the tag's text.
 */
public final class MessageTagViewBinding {
    private final TextView rootView;
    public final TextView textView;

    private MessageTagViewBinding(TextView rootView) {
        this.rootView = rootView;
        this.textView = rootView;
    }

    public TextView getRoot() {
        return rootView;
    }

    public static MessageTagViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.message_tag_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MessageTagViewBinding bind(View view) {
        return new MessageTagViewBinding((TextView) view);
    }
}
