package mobile.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.SafeDrawableText;

/**
 * The views of layout wpl_group that the code uses.
 */
public final class GroupBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tabFirst;
    public final TextView tabSecond;
    public final View tabIndicator;
    public final LinearLayout firstTabContent;
    public final SafeDrawableText createButton;
    public final SwipeRefreshLayout refreshLayout;
    public final ExpandableListView expandableList;

    private GroupBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tabFirst = find(rootView, R.id.tv_tab_first);
        this.tabSecond = find(rootView, R.id.tv_tab_second);
        this.tabIndicator = find(rootView, R.id.v_tab_indicator);
        this.firstTabContent = find(rootView, R.id.ll_first_tab_content);
        this.createButton = find(rootView, R.id.tv_create_group);
        this.refreshLayout = find(rootView, R.id.srl_group);
        this.expandableList = find(rootView, R.id.elv_group);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GroupBinding bind(View rootView) {
        return new GroupBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
