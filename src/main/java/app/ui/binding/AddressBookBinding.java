/*
 * View binding for layout wpl_address_book. inflate builds the layout and hands it to bind, which
 * wraps the root in this class. The constructor looks up each child view once and fails
 * immediately if one is missing. The root itself serves as the refresh layout, so getRoot and
 * refreshLayout return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

/**
 * The views of layout wpl_address_book that the code uses.
 */
public final class AddressBookBinding implements ViewBinding {

    private final CustomRefreshLayout rootView;
    public final CustomRefreshLayout refreshLayout;
    public final LinearLayout myGroupLayout;
    public final LinearLayout deviceLayout;
    public final LinearLayout outContactLayout;
    public final LinearLayout dimensionContainer;

    private AddressBookBinding(CustomRefreshLayout rootView) {
        this.rootView = rootView;
        this.refreshLayout = rootView;
        this.myGroupLayout = find(rootView, R.id.ll_my_group);
        this.deviceLayout = find(rootView, R.id.ll_device);
        this.outContactLayout = find(rootView, R.id.ll_out_contact);
        this.dimensionContainer = find(rootView, R.id.ll_dimension_container);
    }

    @Override
    public CustomRefreshLayout getRoot() {
        return rootView;
    }

    public static AddressBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AddressBookBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the root is added to the parent explicitly only when
        // asked. The one-argument inflate never attaches.
        View root = inflater.inflate(R.layout.wpl_address_book, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AddressBookBinding bind(View rootView) {
        // The root must be a CustomRefreshLayout, or the cast throws ClassCastException.
        return new AddressBookBinding((CustomRefreshLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // The message names the missing view by its resource name rather than its numeric id.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
