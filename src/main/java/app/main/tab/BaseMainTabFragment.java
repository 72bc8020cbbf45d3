/*
 * Base fragment for main-screen tabs: a subclass supplies the tab list, and the fragment builds a
 * tab strip model from the tab names and a pager of child fragments, then keeps the two in step.
 * The layout binding is inflated in onCreateView. In onViewCreated the nav bar is hidden, the tabs
 * and pager are built, and the title bar is padded below the status bar. The fields binding, tabs
 * and tabData are shared by these steps, so setupTabs must run after onCreateView and before any
 * getter that reads the pager.
 */
package app.main.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.bean.TabsBean;

import java.util.List;

import app.ui.binding.MainFragmentBinding;
import app.overlay.filter.Bounds;
import app.overlay.filter.FilterState;
import app.overlay.filter.OnIndexChangedListener;
import lib.core.platform.page.ContextUtil;
import app.common.util.MessageTipUtil;
import app.common.device.DensityUtil;
import app.common.device.KeyboardUtil;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.core.main.component.factory.ComponentFactory;
import mobile.platform.ui.frame.BaseFragment;
import kotlin.Unit;

/**
 * 主tab fragment基本类
 */
public abstract class BaseMainTabFragment extends BaseFragment {
    public MainPagerAdapter pagerAdapter;
    public List<TabsBean> tabs;
    /**
     * Model handed to the tab strip; built by createTabData and read again for the item count and
     * the starting position.
     */
    public FilterState tabData;

    //tab样式，决定标签宽度
    public int tabStyle = 0;
    public MainFragmentBinding binding;
    /**
     * Set on the first pager scroll state change and never cleared in this class.
     */
    public boolean pageScrolled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned to the framework comes from the base class; the inflated binding root
        // is given to setLayout rather than returned.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        //绑定布局及设置布局
        binding = MainFragmentBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        pageControl.getNavBar().hide();
        //初始化tab
        setupTabs();
        // Runs after setupTabs and uses the binding inflated in onCreateView.
        adjustTopPadding();
    }

    public void adjustTopPadding() {
        int statusBarHeight = KeyboardUtil.getStatusBarHeight(ContextUtil.getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.titleBar.getLayoutParams();
        // The title bar grows by the status bar height, e.g. a 144px nav bar dimension plus a 72px
        // status bar gives 216px.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.frm_nb_bg_height) + statusBarHeight;
        binding.titleBar.setLayoutParams(layoutParams);
        // Top padding is raised by the same amount on top of the current padding, so the bar's
        // content sits below the status bar.
        binding.titleBar.setPadding(binding.titleBar.getPaddingLeft(), binding.titleBar.getPaddingTop() + statusBarHeight,
                binding.titleBar.getPaddingRight(), binding.titleBar.getPaddingBottom());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != pageControl) {
            pageControl = null;
        }
    }

    public abstract List<TabsBean> getTabs();

    public void setupPager(List<TabsBean> list, int currentTab) {
        // Out-of-range indexes fall back to the first page: with 3 tabs, 5 or -1 becomes 0; with
        // an empty list any index becomes 0.
        if (currentTab < 0 || currentTab > list.size() - 1) {
            currentTab = 0;
        }
        // The adapter is looked up by name from ComponentFactory with the child fragment manager
        // and the tab list, then cast.
        pagerAdapter = (MainPagerAdapter) ComponentFactory.create("MainPagerAdapter", getChildFragmentManager(), list);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setCurrentItem(currentTab, false);
    }

    public void setupTabs() {
        // tabs must be filled before createTabData, which maps their names.
        tabs = getTabs();
        tabData = createTabData();
        binding.tabLayout.setTabData(tabData);
        // As built in createTabData the position is 0, so the strip and the pager start on the
        // first tab.
        binding.tabLayout.setCurrentTab(tabData.getPosition());
        bindTabListeners();
    }

    public void bindTabListeners() {
        // Keeps every page except the current one alive off screen, e.g. 4 tabs give a limit of 3.
        binding.viewPager.setOffscreenPageLimit(tabData.getItems().size() - 1);
        setupPager(tabs, tabData.getPosition());
        binding.tabLayout.setOnTabSelectListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Passing false switches pages without the smooth scroll animation.
                binding.viewPager.setCurrentItem(index, false);
            }
        });
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pushes the index back to the strip when it differs, so a tap that already
                // moved the strip is not applied twice.
                if (position != binding.tabLayout.getCurrentTab()) {
                    binding.tabLayout.setCurrentTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pageScrolled = true;
            }
        });
    }

    public FilterState createTabData() {
        FilterState tabData = new FilterState();
        List<String> list = CollectionsKt.map(tabs, new Function1<TabsBean, String>() {
            @Override
            public String invoke(TabsBean tabsBean) {
                return tabsBean.name;
            }
        });
        tabData.setItems(list);
        Bounds bounds = new Bounds();
        // Pixel dimensions are converted to dp, and the two text sizes below to sp, before they
        // are stored in the model.
        bounds.setTop(DensityUtil.pxToDp(getResources().getDimensionPixelSize(R.dimen.dp_30)));
        tabData.setFilter(bounds);
        tabData.setLimit(0);
        tabData.setEndIndex(DensityUtil.pxToSp(
                getResources().getDimensionPixelSize(R.dimen.msg_title_tab_normal)));
        tabData.setTotal(DensityUtil.pxToSp(
                getResources().getDimensionPixelSize(R.dimen.msg_title_tab_select)));
        // tabStyle picks the dp_90 or dp_100 dimension for setStartIndex; any non-zero style uses
        // dp_100.
        if (tabStyle == 0) {
            tabData.setStartIndex(DensityUtil.pxToDp(getResources().getDimensionPixelSize(R.dimen.dp_90)));
        } else {
            tabData.setStartIndex(DensityUtil.pxToDp(getResources().getDimensionPixelSize(R.dimen.dp_100)));
        }
        tabData.setFlagged(true);
        tabData.setPosition(0);
        tabData.setCount(getResources().getColor(R.color.wpl_maintenance_content));
        tabData.setOffset(getResources().getColor(R.color.wpp_auth_refuse_color));
        return tabData;
    }

    public void setTabBadges(String[] texts) {
        String[] badges = new String[texts.length];
        // Counts above 99 collapse to a fixed label, e.g. "120" becomes "99+" and "7" stays "7";
        // there is one badge for each input text.
        for (int i = 0; i < badges.length; i++) {
            int num = MessageTipUtil.parseInt(texts[i]);
            if (num > 99) {
                badges[i] = "99+";
            } else {
                badges[i] = num + "";
            }
        }
        binding.tabLayout.setIsShowRedCricle(badges);
    }

    public MainFragmentBinding getBinding() {
        return binding;
    }

    public List<Fragment> getPagerFragments() {
        // pagerAdapter is only assigned in setupPager, so this depends on the tabs having been set
        // up.
        return pagerAdapter.getFragments();
    }

    public FilterState getTabData() {
        return tabData;
    }
}
