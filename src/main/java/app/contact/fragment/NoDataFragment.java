/*
 * Fills a status page with an icon, a message and optional buttons, in one of three styles chosen
 * by a status number from the fragment arguments. onActivityCreated inflates the binding, hides
 * the nav bar and reads status and the two texts. initView then picks the style: layoutIcon sizes
 * and shows the picture and the button group, and setText or showLinkText fills the message, both
 * going through applyTextStyle. In the link style, the second text becomes a colored, tappable run
 * that calls whatever listener setClickListener stored.
 */
package app.contact.fragment;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.common.AppContext;
import app.common.device.DensityUtil;
import mobile.platform.ui.frame.BaseFragment;
import app.ui.binding.FragmentMainStatusBinding;
import app.valvirio.auth.SessionManager;

import com.quaralia.app.R;
import com.quaralia.pagerouter.annotation.Route;

@Route(path = "/fragment/mainstatus")
public class NoDataFragment extends BaseFragment {

    /**
     * Read from the arguments; any value other than 2 or 3 gets the default style, which also
     * covers 1.
     */
    public int status = 1;// 1:无数据,2:无卡片消息
    /**
     * With arguments, an empty or missing str1 or str2 falls back to a resource string; without
     * arguments both stay empty.
     */
    public String str1 = "";//文案1
    public String str2 = "";//文案2
    /**
     * Read at tap time, so it can be set before or after the view is built; if it is null the link
     * does nothing.
     */
    public View.OnClickListener clickListener;
    public Application application = AppContext.getApplication();
    public FragmentMainStatusBinding binding;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = FragmentMainStatusBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        pageControl.getNavBar().hide();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing status key yields 0 from Bundle.getInt, which falls into the default
            // branch.
            status = bundle.getInt("status");
            str1 = TextUtils.isEmpty(bundle.getString("str1")) ? getResources().getString(R.string.status_no_data1) : bundle.getString("str1");
            str2 = TextUtils.isEmpty(bundle.getString("str2")) ? getResources().getString(R.string.status_click_refresh) : bundle.getString("str2");
        }
        initView();
    }

    public void initView() {
        // Status 2 gives a smaller icon with no buttons on a transparent background, status 3
        // gives the link text, and any other value gives the large icon with the button group
        // shown.
        if (status == 2) {
            binding.getRoot().setBackgroundColor(Color.TRANSPARENT);
            layoutIcon(150, 122, 225, R.mipmap.img_no_card_status, false);
            setText(getString(R.string.status_page_no_data), ContextCompat.getColor(application, R.color.status_font_8A8F98), 16, 0);
        } else if (status == 3) {
            layoutIcon(235, 180, 200, R.mipmap.img_no_tab_status, false);
            showLinkText();
        } else {
            layoutIcon(235, 180, 200, R.mipmap.img_no_tab_status, true);
            setText(getString(R.string.status_no_data2), ContextCompat.getColor(application, R.color.status_font_8A8F98), 24, 36);
            // The click listener is set only in this branch, which is also the only branch that
            // shows the button group; a tap logs the user out through SessionManager.
            binding.btnGroup.setOnClickListener(view -> {
                SessionManager.INSTANCE.unregisterPushAndLogout(true, false);
            });
        }
    }

    /**
     * @param heightDp   图片高度，单位dp
     * @param widthDp    图片宽度，单位dp
     * @param topMargin  图片顶部边距，单位dp
     * @param src        图片资源
     * @param isShowBtns 是否显示按钮
     */
    public void layoutIcon(int heightDp, int widthDp, int topMargin, int src, boolean isShowBtns) {
        // Changes the image's existing ConstraintLayout params and sets them back, so constraints
        // from the layout file are kept. All three sizes are given in dp and converted to pixels
        // here.
        ConstraintLayout.LayoutParams imgLayoutParams = (ConstraintLayout.LayoutParams) binding.ivStatus.getLayoutParams();
        imgLayoutParams.height = DensityUtil.dpToPx(application, heightDp);
        imgLayoutParams.width = DensityUtil.dpToPx(application, widthDp);
        imgLayoutParams.topMargin = DensityUtil.dpToPx(application, topMargin);
        binding.ivStatus.setLayoutParams(imgLayoutParams);
        binding.ivStatus.setImageResource(src);
        if (isShowBtns) {
            binding.btnGroup.setVisibility(View.VISIBLE);
        } else {
            binding.btnGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setText but takes a span-carrying builder, so colors and click spans stay in the
     * text.
     */
    public void setStyledText(SpannableStringBuilder sp, int color, int textSize, int topMargin) {
        binding.tvStatus.setText(sp);
        applyTextStyle(color, textSize, topMargin);
    }

    public void setText(String str, int color, int textSize, int topMargin) {
        binding.tvStatus.setText(str);
        applyTextStyle(color, textSize, topMargin);
    }

    public void applyTextStyle(int color, int textSize, int topMargin) {
        binding.tvStatus.setTextColor(color);
        binding.tvStatus.setTextSize(2, textSize);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.tvStatus.getLayoutParams();
        // Unlike layoutIcon, the margin here is converted through dp2pxSystem, which takes no
        // context.
        layoutParams.topMargin = DensityUtil.dp2pxSystem(topMargin);
        binding.tvStatus.setLayoutParams(layoutParams);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showLinkText() {

        // Span offsets are measured on the joined text. For example, with a six-character str1 and
        // a four-character str2, both spans cover offsets 6 to 10, which is just str2.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str1);

        SpannableString spannableString2 = new SpannableString(str2);
        spannableStringBuilder.append(spannableString2);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(application, R.color.blue_408ff7)), str1.length(), str1.length() + spannableString2
                .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);   //去掉下划线
            }
        }, str1.length(), str1.length() + spannableString2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        binding.tvStatus.setText(spannableStringBuilder);
        setStyledText(spannableStringBuilder, getResources().getColor(R.color.status_font_101010), 24, 36);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        binding.tvStatus.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
