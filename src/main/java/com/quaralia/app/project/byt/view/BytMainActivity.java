package com.quaralia.app.project.byt.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.adapter.MainTabAdapter;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.project.byt.adapter.BytMainPagerAdapter;
import com.quaralia.app.project.byt.presenter.BytMainPresenter;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.tabs.contract.TabsChangeListener;
import app.ui.binding.MainActivityBinding;

/**
 * The sub-platform (BYT) main page that openBYTRegion opens: the region's tabs ("ejs_bytTabList"),
 * which BytMainPresenter keeps, as the pages of BytMainPagerAdapter over the bottom tab bar.
 */
@Route(path = "/activity/bytmainActivity")
public class BytMainActivity extends FrmBaseActivity implements TabsChangeListener {
    public MainActivityBinding binding;
    public BytMainPresenter presenter;
    public BytMainPagerAdapter pagerAdapter;
    public MainTabAdapter tabAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        presenter = new BytMainPresenter(this, pageControl, this);
        presenter.setPageList(presenter.getTabsBean(), 0);
        presenter.start();
        // a tab whose page is made on a page change loses its bar too
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideFragmentBars();
            }
        });
    }

    /** The page's bar is the one bar: the tabs' own bars go. */
    @Override
    protected void onStart() {
        super.onStart();
        hideFragmentBars();
    }

    @Override
    public void onTabsChanged(List<TabsBean> tabs, int selectedIndex) {
        // no region tabs stored: no pages
        List<TabsBean> pages = tabs == null ? new ArrayList<>() : tabs;
        pagerAdapter = new BytMainPagerAdapter(getSupportFragmentManager(), pages);
        // Keeps every page alive off screen, as the main pages do: the tabs' pages are written for views that stay.
        binding.viewPager.setOffscreenPageLimit(pages.size() - 1);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabContainer.setVisibility(View.VISIBLE);
        tabAdapter = new MainTabAdapter(this);
        tabAdapter.initTabs(binding.tabContainer, pages, position -> {
            binding.viewPager.setCurrentItem(position, false);
            tabAdapter.setSelectedTab(position);
        });
        tabAdapter.setSelectedTab(selectedIndex);
        binding.viewPager.setCurrentItem(selectedIndex, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
        }
    }
}
