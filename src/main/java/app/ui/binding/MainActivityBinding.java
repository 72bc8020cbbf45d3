/*
 * Binds a main screen whose root is a DrawerLayout holding a paging view, a tab container, a card
 * view and a left drawer container. The root is exposed twice, through getRoot and through
 * drawerLayout. The other four views are looked up by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.widget.FrmViewPager;
import com.quaralia.app.widget.view.SlideViewPager;
import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_main_activity that the code uses.
 */
public final class MainActivityBinding implements ViewBinding {

    private final DrawerLayout rootView;
    public final DrawerLayout drawerLayout;
    public final SlideViewPager viewPager;
    public final FrameLayout tabContainer;
    public final BigCardView cardView;
    public final FrameLayout leftDrawerContainer;

    private MainActivityBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        // No lookup runs here: the root is the drawer, so this field points to the same object as
        // rootView and cannot be missing.
        this.drawerLayout = rootView;
        // The pager field is typed SlideViewPager, so vp_main in this layout must be that class or
        // a subclass.
        this.viewPager = find(rootView, R.id.vp_main);
        this.tabContainer = find(rootView, R.id.fl_tab_container);
        this.cardView = find(rootView, R.id.big_card_view);
        this.leftDrawerContainer = find(rootView, R.id.fl_left_drawer);
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_main_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainActivityBinding bind(View rootView) {
        // A root that is not a DrawerLayout fails this cast before any child lookup.
        return new MainActivityBinding((DrawerLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
