package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.R;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.ui.widget.card.CardView;

import java.util.ArrayList;
import java.util.List;

import app.common.ServiceLocator;
import app.common.util.MessageTipUtil;

/**
 * A portal card of applications: pages of spanCount columns by maxLineCount lines, swiped
 * sideways; a tap on an application gives it to the listener set with setOnClickGridItem. A red
 * dot by the header's right button marks new applications.
 */
public class GridCardView extends CardView {

    private final List<ApplicationBean> appBeans = new ArrayList<>();
    private final ViewPager viewPager;
    private final View newBadge;
    private int spanCount = 4;
    private int maxLineCount = 2;
    private OnGridItemClickListener onClickGridItem;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public GridCardView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        newBadge = new View(context);
        newBadge.setBackground(dot);
        newBadge.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(size, size);
        badgeParams.gravity = Gravity.TOP;
        headerView.addView(newBadge, headerView.indexOfChild(rightButton) + 1, badgeParams);
    }

    public List<ApplicationBean> getAppBeans() {
        return appBeans;
    }

    /** Copies the applications; null means none. prepareLayout shows them. */
    public void setAppBeans(List<ApplicationBean> beans) {
        appBeans.clear();
        if (beans != null) {
            appBeans.addAll(beans);
        }
    }

    /** Replaces the applications and rebuilds the pages. */
    public void refreshAppBeans(List<ApplicationBean> beans) {
        setAppBeans(beans);
        prepareLayout();
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = Math.max(1, maxLineCount);
    }

    public void setOnClickGridItem(OnGridItemClickListener listener) {
        onClickGridItem = listener;
    }

    /** Pages needed for the applications, e.g. 9 applications at 4 x 2 a page make 2. */
    public int getPageCount() {
        int perPage = spanCount * maxLineCount;
        return (appBeans.size() + perPage - 1) / perPage;
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    /** Replaces the listener set before. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    public void markNewApplications() {
        newBadge.setVisibility(VISIBLE);
    }

    public void clearNewBadge() {
        newBadge.setVisibility(GONE);
    }

    /** Builds the pages of the current applications; with none, the "no application" text shows. */
    public void prepareLayout() {
        final int perPage = spanCount * maxLineCount;
        final int pageCount = getPageCount();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Math.max(pageCount, 1);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageCount == 0 ? createEmptyPage(container)
                        : createPage(appBeans.subList(position * perPage, Math.min(appBeans.size(), (position + 1) * perPage)));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private View createEmptyPage(ViewGroup container) {
        View empty = LayoutInflater.from(getContext()).inflate(R.layout.wpl_card_no_data, container, false);
        TextView text = empty.findViewById(R.id.tv_text);
        if (text != null) {
            text.setText(R.string.status_no_app);
        }
        return empty;
    }

    private View createPage(List<ApplicationBean> apps) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int line = 0; line < maxLineCount; line++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < spanCount; column++) {
                int index = line * spanCount + column;
                View cell = index < apps.size() ? createItem(inflater, row, apps.get(index)) : new View(getContext());
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return page;
    }

    private View createItem(LayoutInflater inflater, ViewGroup row, ApplicationBean app) {
        View item = inflater.inflate(R.layout.frm_card_grid_item, row, false);
        if (item instanceof LinearLayout) {
            ((LinearLayout) item).setGravity(Gravity.CENTER);
        }
        TextView name = item.findViewById(R.id.tv_name);
        name.setText(app.getApplicationname());
        ImageView icon = item.findViewById(R.id.iv_icon);
        ServiceLocator.INSTANCE.getDelegateService().loadUrl(getContext(), icon, app.getImgurl(), null, null);
        item.findViewById(R.id.tv_mark).setVisibility(GONE);
        // Unparseable tips count as 0 and hide the badge; above 99 shows "99+".
        TextView tips = item.findViewById(R.id.tv_tips);
        int tip = MessageTipUtil.parseInt(app.getTips(), 0);
        tips.setVisibility(tip == 0 ? INVISIBLE : VISIBLE);
        tips.setText(tip > 99 ? "99+" : String.valueOf(tip));
        item.setOnClickListener(v -> {
            if (onClickGridItem != null) {
                onClickGridItem.onClickGridItem(app);
            }
        });
        return item;
    }

    public interface OnGridItemClickListener {
        void onClickGridItem(ApplicationBean app);
    }
}
