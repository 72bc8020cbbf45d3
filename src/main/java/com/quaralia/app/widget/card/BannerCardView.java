package com.quaralia.app.widget.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.banner.lib.widget.banner.base.BaseBanner;
import com.quaralia.ui.widget.card.CardView;

import java.util.List;

import app.common.ServiceLocator;

/**
 * A portal card of banner images that turn by themselves; a tap on one gives its BannerBean to the
 * listener set with setOnBannerItemClick.
 */
public class BannerCardView extends CardView {

    private final ImageBanner imageBanner;
    private OnBannerItemClickListener onBannerItemClick;

    /**
     * @param indicatorGravity  horizontal place of the page dots
     * @param indicatorHeightDp height of the page dots in dp
     * @param showIndicator     whether the page dots show (there is more than one banner)
     */
    public BannerCardView(Context context, int indicatorGravity, int indicatorHeightDp, boolean showIndicator) {
        super(context);
        imageBanner = new ImageBanner(context);
        imageBanner.setBannerIndicatorGravity(indicatorGravity)
                .setIndicatorHeight((int) (indicatorHeightDp * getResources().getDisplayMetrics().density))
                .setIndicatorShow(showIndicator);
        addView(imageBanner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(List<BannerBean> banners) {
        imageBanner.setData(banners);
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

    /** The banner of images, one page a BannerBean. */
    public class ImageBanner extends BaseBanner<BannerBean, ImageBanner> {

        public ImageBanner(Context context) {
            super(context);
        }

        @Override
        public View onCreateItemView(int position) {
            BannerBean banner = dataList.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ServiceLocator.INSTANCE.getDelegateService().loadUrl(getContext(), image, banner.getImgurl(), null, null);
            image.setOnClickListener(v -> {
                if (onBannerItemClick != null) {
                    onBannerItemClick.onBannerItemClick(banner);
                }
            });
            return image;
        }
    }
}
