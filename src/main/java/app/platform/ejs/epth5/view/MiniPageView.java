/*
 * Builds an applet page shell in code: a navigation bar on top and a content frame below it that
 * fills the rest, with a loading overlay and a message overlay stacked inside the frame. Showing
 * the loading view hides the message, and every message hides the loading view, so these methods
 * show one overlay at a time. The navigation bar is styled from a NavStyleConfig and can be padded
 * by the status bar height when layoutFromStatusBar is "1".
 */
package app.platform.ejs.epth5.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.ejs.epth5.bean.IEpth5DetailBean;
import com.quaralia.ejs.h5applets.bean.NavStyleConfig;

/**
 * 小程序页面的外壳：导航栏、内容区（放 WebView）、加载中与出错提示。
 */
public class MiniPageView extends LinearLayout {
    /**
     * "1" 表示导航栏从状态栏下方开始布局
     */
    public String layoutFromStatusBar = "0";
    public final TextView navigationBar;
    public final FrameLayout content;
    private final LinearLayout loadingView;
    private final TextView loadingName;
    private final ProgressBar progress;
    private final TextView statusView;

    public MiniPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        navigationBar = new TextView(context);
        navigationBar.setGravity(Gravity.CENTER);
        // The bar has a minimum height of 44dp, converted with the screen density: that gives 132
        // pixels at density 3.
        navigationBar.setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
        addView(navigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(context);
        // Zero height with weight 1 gives the content frame all the height left below the bar.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(Color.WHITE);
        loadingName = new TextView(context);
        progress = new ProgressBar(context);
        loadingView.addView(loadingName);
        loadingView.addView(progress);
        loadingView.setVisibility(GONE);
        // Both overlays fill the content frame and start hidden.
        content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundColor(Color.WHITE);
        statusView.setVisibility(GONE);
        content.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public Activity getActivity() {
        Context context = getContext();
        // Walks the chain of wrapped contexts until it meets an Activity; a context that is
        // neither an Activity nor a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void showLoading(boolean show) {
        if (show) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    public void showLoadingView() {
        statusView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // Shows the progress bar again, because hideProgress may have hidden it while leaving the
        // overlay up.
        progress.setVisibility(VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    public void hideProgress() {
        // Only the spinner goes; the overlay and the applet id stay visible.
        progress.setVisibility(GONE);
    }

    public void bindDetail(IEpth5DetailBean detail) {
        loadingName.setText(detail == null ? "" : detail.getAppid());
    }

    /**
     * 下载或服务端状态码
     */
    public void showStatus(int status) {
        // The code is shown in parentheses after the failure text, so 404 gives a message ending
        // in (404).
        showMessage("加载失败（" + status + "）");
    }

    public void showErrorCode(int code) {
        showMessage("小程序加载失败，错误码：" + code);
    }

    public void showLoadFailed() {
        showMessage("小程序加载失败");
    }

    private void showMessage(String message) {
        hideLoadingView();
        statusView.setText(message);
        statusView.setVisibility(VISIBLE);
    }

    public void resetNavigationBar() {
        navigationBar.setVisibility(VISIBLE);
        navigationBar.setText("");
        navigationBar.setBackgroundColor(Color.WHITE);
        navigationBar.setTextColor(Color.BLACK);
    }

    /**
     * navigationStyle 为 custom 或 -1 时隐藏导航栏
     */
    public void applyNavStyle(NavStyleConfig style) {
        if (style == null) {
            return;
        }
        String nav = style.getNavigationStyle();
        // Any other value, including null, shows the bar.
        navigationBar.setVisibility("custom".equals(nav) || "-1".equals(nav) ? GONE : VISIBLE);
        navigationBar.setText(style.titleText);
        if (!TextUtils.isEmpty(style.backgroundColor)) {
            try {
                navigationBar.setBackgroundColor(Color.parseColor(style.backgroundColor));
            } catch (IllegalArgumentException ignored) {
                // 颜色写错时保持原样
            }
        }
        // Only the value white gives white text; anything else, including null, sets black.
        navigationBar.setTextColor("white".equals(style.textStyle) ? Color.WHITE : Color.BLACK);
    }

    /**
     * 从状态栏下方布局时，为导航栏留出状态栏的高度
     */
    public void applyStatusBarLayout(boolean fromStatusBar) {
        int top = 0;
        // Padding needs both the argument and the field set to "1"; otherwise the top padding is
        // reset to 0.
        if (fromStatusBar && "1".equals(layoutFromStatusBar)) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The height comes from the system status_bar_height dimension; if the platform has no
            // such resource, the padding stays 0.
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        navigationBar.setPadding(navigationBar.getPaddingLeft(), top, navigationBar.getPaddingRight(), navigationBar.getPaddingBottom());
    }
}
