/*
 * Builds its own layout in code: a row of tab names above a content frame. It then adds three tab
 * fragments into that frame, with all but the current one hidden. Tapping a name hides the current
 * tab, shows the tapped one and recolours the names. refreshData, isDataLoaded, onCheckAllChanged
 * and the back calls are forwarded to the current tab, so current must stay a valid index into
 * tabs.
 */
package app.widget.chooseperson.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.quaralia.app.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser's main tab (route /fragment/choosemain): it hosts the chooser's tabs, people
 * (/fragment/chooseperson), groups (ChooseGroupFragment) and chat groups (/fragment/choosechatgroup),
 * under a row of their names; the tab contract goes to the tab shown. The host's chosen sets, its
 * presenter and the tab behaviour come from ChooseBaseFragment.
 */
@Route(path = "/fragment/choosemain")
public class ChooseMainFragment extends ChooseBaseFragment {
    /**
     * tabs and names run in parallel: the name at index i selects the tab at index i.
     */
    public final List<ChooseBaseFragment> tabs = new ArrayList<>();
    public final List<TextView> names = new ArrayList<>();
    /**
     * Index of the shown tab; it starts at 0, so the people tab is shown first.
     */
    public int current;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(getContext());
        // The frame needs a generated id because FragmentTransaction.add places fragments into a
        // container by view id.
        content.setId(View.generateViewId());
        // A height of zero with weight 1 lets the content frame fill whatever height the bar
        // leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setLayout(root);

        tabs.add((ChooseBaseFragment) PageRouter.getsInstance().build("/fragment/chooseperson").navigation());
        tabs.add(ChooseGroupFragment.newInstance(1));
        tabs.add((ChooseBaseFragment) PageRouter.getsInstance().build("/fragment/choosechatgroup").navigation());
        // Titles are matched to tabs by index, so this array must have the same length and order
        // as tabs.
        int[] titles = {R.string.choose_person_tab_person, R.string.home_my_groups, R.string.choose_person_tab_group};
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView name = new TextView(getContext());
            name.setText(titles[i]);
            name.setGravity(Gravity.CENTER);
            name.setPadding(0, 24, 0, 24);
            name.setOnClickListener(v -> select(index));
            bar.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            names.add(name);
            transaction.add(content.getId(), tabs.get(i));
            // All tabs are added in one transaction and kept alive. Hiding them, rather than
            // leaving them out, keeps each tab's state across switches.
            if (i != current) {
                transaction.hide(tabs.get(i));
            }
        }
        transaction.commit();
        showSelected();
    }

    /** shows the tab index, hides the others */
    public void select(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Selecting the tab that is already current hides and then shows the same fragment, which
        // leaves it shown.
        transaction.hide(tabs.get(current)).show(tabs.get(index)).commit();
        current = index;
        showSelected();
    }

    private void showSelected() {
        for (int i = 0; i < names.size(); i++) {
            names.get(i).setTextColor(getResources().getColor(i == current ? R.color.blue_2e6be5 : R.color.gray_848A94));
        }
    }

    @Override
    public void refreshData() {
        tabs.get(current).refreshData();
    }

    @Override
    public boolean isDataLoaded() {
        return tabs.get(current).isDataLoaded();
    }

    @Override
    public void onCheckAllChanged(boolean checked) {
        tabs.get(current).onCheckAllChanged(checked);
    }

    @Override
    public boolean handleBack() {
        return tabs.get(current).handleBack();
    }

    @Override
    public boolean onBackHandled() {
        return tabs.get(current).onBackHandled();
    }
}
