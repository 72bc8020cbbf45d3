/*
 * Holds the views of the card entrance layout. inflate builds the layout, then bind wraps its root
 * LinearLayout and looks up entranceLayout and rightIv by id.
 */
package lib.platform.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;

import com.quaralia.app.R;

/**
 * View binding of layout/card_entrance.xml: one field for each view with an id.
 */
public final class CardEntranceBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout entranceLayout;
    public final ImageView rightIv;

    private CardEntranceBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.entranceLayout = rootView.findViewById(R.id.entrance_layout);
        this.rightIv = rootView.findViewById(R.id.right_iv);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CardEntranceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardEntranceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added afterwards, so the parent's layout params
        // still apply. attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.card_entrance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardEntranceBinding bind(View view) {
        // The view must be the layout's root LinearLayout, or this cast throws ClassCastException.
        return new CardEntranceBinding((LinearLayout) view);
    }
}
