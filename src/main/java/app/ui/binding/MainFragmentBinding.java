/*
 * Binds a main fragment layout with a title bar, search and more icons, a filter tab strip and a
 * pager. The constructor resolves these five children of the LinearLayout root in one pass and
 * exposes them as final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.widget.FrmViewPager;
import app.overlay.filter.FilterTabLayout;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_main_fragment that the code uses.
 */
public final class MainFragmentBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout titleBar;
    /**
     * Two fields in one declaration; both are ImageViews resolved from separate ids below.
     */
    public final ImageView searchIcon, moreIcon;
    public final FilterTabLayout tabLayout;
    public final FrmViewPager viewPager;

    private MainFragmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleBar = find(rootView, R.id.ll_title_bar);
        this.searchIcon = find(rootView, R.id.iv_main_search);
        this.moreIcon = find(rootView, R.id.iv_main_more);
        this.tabLayout = find(rootView, R.id.tl_main_tabs);
        // MainActivityBinding also uses the id vp_main, but here it is looked up only under this
        // root, so the two layouts do not clash.
        this.viewPager = find(rootView, R.id.vp_main);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A container can be passed as parent for layout parameters while the attachment flag
        // stays false.
        View root = inflater.inflate(R.layout.wpl_main_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainFragmentBinding bind(View rootView) {
        return new MainFragmentBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
