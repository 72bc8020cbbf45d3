package com.quaralia.app.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quaralia.app.bean.TabsBean;
import com.quaralia.pagerouter.core.PageRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.PageJumper;

/**
 * The pages of the main screen, one fragment per bottom tab in tab order. A tab whose page
 * cannot be made gets the status page instead.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    protected final List<Fragment> fragments = new ArrayList<>();
    protected List<TabsBean> mainTabList;
    private int generation;

    public MainPagerAdapter(FragmentManager fm, List<TabsBean> mainTabList) {
        super(fm);
        this.mainTabList = mainTabList;
        createFragment();
    }

    /**
     * type "0": the native page routed by android; "1": the h5 application; "2": the mini h5 page.
     */
    public void createFragment() {
        for (TabsBean mainTab : mainTabList) {
            Fragment fragment = null;
            try {
                if (TextUtils.equals(mainTab.type, "0")) {
                    fragment = (Fragment) PageRouter.getsInstance().build(mainTab.android)
                            .withString("tabguid", mainTab.tabguid).withSerializable("obj", (Serializable) mainTab.obj).navigation();
                } else if (TextUtils.equals(mainTab.type, "1")) {
                    fragment = PageJumper.INSTANCE.getApplicationFragment(mainTab.h5,
                            mainTab.applicationguid == null ? "" : mainTab.applicationguid);
                } else if (TextUtils.equals(mainTab.type, "2")) {
                    fragment = PageJumper.INSTANCE.getFragment(mainTab.minih5, mainTab.tabguid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment == null) {
                fragment = getStatusFragment(mainTab.tabguid);
            }
            fragments.add(fragment);
        }
    }

    /** the retry page shown for a tab without a page */
    public Fragment getStatusFragment(String tabguid) {
        return (Fragment) PageRouter.getsInstance().build("/fragment/mainstatus")
                .withInt("status", 3).withString("tabguid", tabguid).navigation();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return ((long) generation << 32) + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public List<TabsBean> getPageList() {
        return mainTabList;
    }

    /** the tabs changed: the pages are made again */
    public void updateFragment(List<TabsBean> pageList) {
        mainTabList = pageList;
        generation++;
        fragments.clear();
        createFragment();
        notifyDataSetChanged();
    }

    public void onDestroy() {
        fragments.clear();
    }
}
