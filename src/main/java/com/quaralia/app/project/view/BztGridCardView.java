/*
 * Card that shows a list of applications as swipeable pages of a grid, with an empty-state layout
 * when there are none. Data enters through refreshAppBeans or setAppBeans, which copy it into the
 * card's own list. getPaginableData cuts that list into pages of spanCount × maxLineCount items.
 * updateGridView configures the BztGridBanner with those pages and adds it to the inherited
 * content layout. initView builds the banner, the empty layout, and a hidden red "new application"
 * label next to the header's more view. The label forwards clicks to the more view and is shown by
 * showNewAppView.
 */
package com.quaralia.app.project.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.project.widget.BztGridBanner;
import com.quaralia.app.widget.card.gridcard.AbsGridCardView;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;

import java.util.ArrayList;
import java.util.List;

import app.common.AppContext;
import app.common.device.DensityUtil;

/**
 * 网格卡片组件
 */
public class BztGridCardView extends AbsGridCardView {

    /**
     * 网格轮播图
     */
    public BztGridBanner<ApplicationBean> gridBanner;

    /**
     * 网格项点击监听
     */
    public BztGridBanner.OnItemClickListener<ApplicationBean> gridItemClickListener;

    /**
     * 无数据时显示的空布局
     */
    public View emptyView;

    /**
     * 列数
     */
    public int spanCount = 4;

    /**
     * 行数
     */
    public int maxLineCount = 3;

    /**
     * 数据源
     */
    public List<ApplicationBean> appBeans;

    /**
     * 依附的Context
     */
    public Context context;

    /**
     * 新应用视图
     */
    public View newAppView;

    /**
     * 页面切换监听
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * 页数
     */
    public int pageCount;


    /**
     * Each constructor keeps the context in a field after the base constructor returns;
     * updateGridView reads it for the pager background colour.
     */
    public BztGridCardView(Context context) {
        super(context);
        this.context = context;
    }

    public BztGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BztGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public void init(Context context, AttributeSet attrs) {
        // The list is created before the base init runs, and afterwards it is only cleared and
        // refilled, never replaced.
        appBeans = new ArrayList<>();
        super.init(context, attrs);
    }

    /**
     * view设置
     *
     * @param context
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        // The banner is built here but is not attached; updateGridView adds it to the content
        // layout.
        gridBanner = createGridBanner();
        // createNewAppView reads headerHolder.moreView, so it runs after super.initView.
        newAppView = createNewAppView();
        // 显示一个空布局
        if (emptyView == null) {
            // Inflated without a parent and added straight to this card; the tip text uses the
            // context passed to initView, not the field.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.wpl_card_no_data, null);
            TextView tips = emptyView.findViewById(com.quaralia.baidumap.R.id.tv_text);
            tips.setText(context.getText(R.string.status_no_app));
            addView(emptyView);
        }
    }

    /**
     * 获取应用数据列表
     *
     * @return
     */
    public List<ApplicationBean> getAppBeans() {
        return appBeans;
    }

    /**
     * 获取网格view
     *
     * @return
     */
    public BztGridBanner<ApplicationBean> getGb() {
        return gridBanner;
    }

    /**
     * 获取最大行数
     *
     * @return
     */
    public int getMaxLineCount() {
        return maxLineCount;
    }

    /**
     * 获取网格监听
     *
     * @return
     */
    public BztGridBanner.OnItemClickListener<ApplicationBean> getOnClickGridItem() {
        return gridItemClickListener;
    }

    /**
     * 获取页面切换监听
     *
     * @return
     */
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    /**
     * 获取页数
     *
     * @return
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 将应用数据列表按照行数和列数即每页的item个数进行切割和分组
     *
     * @return
     */
    public List<List<ApplicationBean>> getPaginableData() {
        // With the defaults of 4 columns × 3 rows each page holds 12 items; for 30 apps the loop
        // yields sublists [0,12), [12,24) and [24,30).
        int itemCount = spanCount * maxLineCount;
        int groupCount = 0;
        List<List<ApplicationBean>> groups = new ArrayList<>();
        // The isFinish break ends the loop once a page reaches the end of the list. An empty list
        // gives no pages, and an exact multiple gives no empty trailing page (24 items → [0,12)
        // and [12,24)).
        while (groupCount < appBeans.size()) {
            int endIndex = (++groupCount) * itemCount;
            boolean isFinish = false;
            if (endIndex >= appBeans.size()) {
                endIndex = appBeans.size();
                isFinish = true;
            }
            // Pages are subList views backed by appBeans rather than copies.
            groups.add(appBeans.subList((groupCount - 1) * itemCount, endIndex));
            if (isFinish) {
                break;
            }
        }
        return groups;
    }

    /**
     * 获取网格列数
     *
     * @return
     */
    public int getSpanCount() {
        return spanCount;
    }

    public BztGridBanner<ApplicationBean> createGridBanner() {
        // Each call returns a new, unattached banner; refreshAppBeans relies on this to replace
        // the old one.
        return new BztGridBanner<>(getContext(), false);
    }

    public View createNewAppView() {
        TextView newAppTextView = new TextView(getContext());
        newAppTextView.setText(AppContext.getApplication().getString(R.string.wpl_module_new_applicaiton));
        newAppTextView.setTextColor(Color.RED);
        newAppTextView.setGravity(Gravity.CENTER);
        newAppTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the label acts exactly like tapping the header's more view.
                headerHolder.moreView.performClick();
            }
        });

        ViewParent viewParent = headerHolder.moreView.getParent();
        // The label is added beside the more view only when that view's parent is a LinearLayout;
        // otherwise it is returned without being added anywhere.
        if (viewParent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 10dp end margin sits on the label; showNewAppView later clears the more view's
            // own end margin.
            lp.setMarginEnd(DensityUtil.dp2px(10));
            lp.gravity = Gravity.CENTER;
            ((LinearLayout) viewParent).addView(newAppTextView, lp);
            // Added hidden, and stays hidden until showNewAppView runs.
            newAppTextView.setVisibility(GONE);
        }

        return newAppTextView;
    }

    /**
     * 刷新应用数据
     */
    public void refreshAppBeans(List<ApplicationBean> beans) {
        // The old banner is removed before a new one is made, so updateGridView attaches only the
        // fresh banner; setAppBeans fills it with pages before the full configuration.
        contentLayout.removeView(gridBanner);
        gridBanner = createGridBanner();
        setAppBeans(beans);
        updateGridView();
    }

    /**
     * 更新网格
     */
    public void updateGridBanner() {
        // Only replaces the pages; span count, click listener and attachment are handled by
        // updateGridView.
        gridBanner.setPageData(getPaginableData());
    }

    /**
     * 更新网格视图
     */
    public void updateGridView() {
        // Null or empty data shows the empty layout and returns before the banner is configured or
        // added. After refreshAppBeans with an empty list, no grid sits in the content layout.
        if (appBeans == null || appBeans.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        List<List<ApplicationBean>> data = getPaginableData();
        // Every banner setting is applied before the banner is added to fill the content layout.
        gridBanner.setFixedSize(true);
        gridBanner.setPageData(data);
        gridBanner.setSpanCount(spanCount);
        gridBanner.setOverScrollMode(BztGridBanner.OVER_SCROLL_NEVER);
        // The listener currently stored is handed over here, so setOnClickGridItem has to be
        // called before this to take effect.
        gridBanner.setOnClickGridItem(gridItemClickListener);
        gridBanner.setAutoPlay(false);
        gridBanner.startScroll();
        gridBanner.getViewPager().setBackgroundColor(context.getResources().getColor(com.quaralia.baidumap.R.color.base_bg));
        contentLayout.addView(gridBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * 设置数据源
     *
     * @param beans
     */
    public void setAppBeans(List<ApplicationBean> beans) {
        // The elements are copied into the card's own list, so later changes to the caller's list
        // do not reach the card; the pages are rebuilt right away.
        appBeans.clear();
        appBeans.addAll(beans);
        updateGridBanner();
    }

    /**
     * 设置应用卡片高度
     *
     * @param height
     */
    @Override
    public void setCardContentHeight(int height) {
        // With 4 columns and 3 rows, 13 or more apps means more than one page, and 15dp is added
        // to the given height; 12 or fewer keeps the height as passed.
        if (appBeans.size() > spanCount * maxLineCount) {
            super.setCardContentHeight(DensityUtil.dp2px(15) + height);
        } else {
            super.setCardContentHeight(height);
        }
    }


    /**
     * 设置当前页
     *
     * @param page
     */
    public void setCurrentPage(int page) {
        // Ignored until both the banner and its pager exist.
        if (gridBanner != null && gridBanner.getViewPager() != null) {
            gridBanner.getViewPager().setCurrentItem(page);
        }
    }

    /**
     * 设置最大行数
     *
     * @param maxLineCount
     */
    public void setMaxLineCount(int maxLineCount) {
        // The row count is also sent to any existing banner, but getPaginableData uses the new
        // value only at the next page rebuild.
        this.maxLineCount = maxLineCount;
        if (gridBanner != null) {
            gridBanner.setLineCount(maxLineCount);
        }

    }

    /**
     * 设置网格监听
     *
     * @param onClickGridItem
     */
    public void setOnClickGridItem(BztGridBanner.OnItemClickListener<ApplicationBean> onClickGridItem) {
        this.gridItemClickListener = onClickGridItem;
    }

    /**
     * 设置滑动页面的监听
     *
     * @param onPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }


    /**
     * 设置列数
     *
     * @param spanCount
     */
    public void setSpanCount(int spanCount) {
        // Unlike setMaxLineCount, this only stores the value; it takes effect at the next
        // getPaginableData and updateGridView.
        this.spanCount = spanCount;
    }

    /**
     * 显示新应用
     */
    public void showNewAppView() {
        if (newAppView != null) {
            // The more view's layout params are cast to LinearLayout's; its end margin is cleared
            // because the label carries its own 10dp margin.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerHolder.moreView.getLayoutParams();
            lp.setMarginEnd(0);
            headerHolder.moreView.setLayoutParams(lp);
            newAppView.setVisibility(VISIBLE);
        }
    }


}
