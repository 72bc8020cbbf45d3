/*
 * Binds a dimension item layout whose header carries a title and an arrow image above a nested
 * list; all four are resolved once from the root. inflate builds a fresh tree while bind reuses an
 * existing one, and both end in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_dimension_item that the code uses.
 */
public final class DimensionItemBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout headerView;
    public final TextView titleText;
    public final ImageView arrowImage;
    /**
     * The nested list is a final field, so the same instance is returned for the life of this
     * binding.
     */
    public final RecyclerView ouRecyclerView;

    private DimensionItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.headerView = find(rootView, R.id.ll_dimension_header);
        this.titleText = find(rootView, R.id.tv_dimension_title);
        this.arrowImage = find(rootView, R.id.iv_dimension_arrow);
        this.ouRecyclerView = find(rootView, R.id.rv_dimension_ou);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DimensionItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DimensionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_dimension_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DimensionItemBinding bind(View rootView) {
        return new DimensionItemBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        // findViewById also checks rootView itself. The result is cast to the field's type at the
        // call site, so a view of the wrong class surfaces there as a ClassCastException.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
