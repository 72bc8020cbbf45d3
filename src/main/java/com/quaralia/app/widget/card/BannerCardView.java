package com.quaralia.app.widget.card;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.banner.lib.widget.banner.BaseIndicatorBanner;
import com.quaralia.ui.widget.card.CardView;

import java.util.List;

import app.common.ServiceLocator;

/**
 * A portal card of banner images; a tap on one gives its BannerBean to the listener set with
 * setOnBannerItemClick.
 */
public class BannerCardView extends CardView {

    private final ImageBanner imageBanner;
    private final int indicatorSpace;
    private OnBannerItemClickListener onBannerItemClick;

    /**
     * @param indicatorGravity horizontal place of the page dots
     * @param indicatorSpaceDp space between the page dots in dp
     * @param isLoopEnable     whether the last page turns back to the first
     */
    public BannerCardView(Context context, int indicatorGravity, int indicatorSpaceDp, boolean isLoopEnable) {
        super(context);
        indicatorSpace = (int) (indicatorSpaceDp * getResources().getDisplayMetrics().density);
        imageBanner = new ImageBanner(context, isLoopEnable);
        imageBanner.setBannerIndicatorGravity(indicatorGravity);
        addView(imageBanner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(List<BannerBean> banners) {
        imageBanner.setPageData(banners);
    }

    public ImageBanner getImageBanner() {
        return imageBanner;
    }

    public void setOnBannerItemClick(OnBannerItemClickListener listener) {
        onBannerItemClick = listener;
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerBean banner);
    }

    /**
     * The banner of images, one page a BannerBean. Once started with auto-play on, a page stays
     * playDuration ms; a page that comes fades in over scrollDuration ms.
     */
    public class ImageBanner extends BaseIndicatorBanner<BannerBean, ImageBanner> {
        private long scrollDuration = 450;
        private int indicatorColor = Color.LTGRAY;

        public ImageBanner(Context context, boolean isLoopEnable) {
            super(context, isLoopEnable);
        }

        @Override
        public Pair<View, ViewGroup.LayoutParams> createPageView(int position) {
            BannerBean banner = dataList.get(position);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ServiceLocator.INSTANCE.getDelegateService().loadUrl(context, image, banner.getImgurl(), null, null);
            image.setOnClickListener(v -> {
                if (onBannerItemClick != null) {
                    onBannerItemClick.onBannerItemClick(banner);
                }
            });
            return new Pair<>(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onIndicatorSelected(TextView textView, int position) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                TextView dot = (TextView) indicatorLayout.getChildAt(i);
                dot.setTextColor(i == position ? Color.WHITE : indicatorColor);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
                params.setMarginStart(i == 0 ? 0 : indicatorSpace);
                dot.setLayoutParams(params);
            }
        }

        @Override
        protected void onPageChanged(int position) {
            super.onPageChanged(position);
            viewPager.setAlpha(0f);
            viewPager.animate().alpha(1f).setDuration(scrollDuration).start();
        }

        /** Time in ms that a page stays before the next one comes. */
        public ImageBanner setPlayDuration(long playDuration) {
            delay = playDuration;
            period = playDuration;
            return this;
        }

        /** Time in ms that a page that comes takes to show. */
        public ImageBanner setScrollDuration(long scrollDuration) {
            this.scrollDuration = scrollDuration;
            return this;
        }

        /** Colour resource of the dots of the pages not shown; the shown page's dot is white. */
        public ImageBanner setIndicatorColor(int colorRes) {
            indicatorColor = getResources().getColor(colorRes, null);
            onIndicatorSelected(null, viewPager.getCurrentItem());
            return this;
        }

        /** Horizontal place of the dots; a negative value centres them. */
        public ImageBanner setBannerIndicatorGravity(int gravity) {
            indicatorLayout.setGravity(gravity < 0 ? Gravity.CENTER : gravity | Gravity.CENTER_VERTICAL);
            return this;
        }

        /** Starts turning the pages when auto-play is on. */
        public void start() {
            if (autoPlay) {
                startScroll();
            }
        }
    }
}
