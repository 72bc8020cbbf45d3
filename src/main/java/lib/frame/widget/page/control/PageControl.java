/*
 * Builds a page frame entirely in code and acts as the page's PageHost. A vertical root holds the
 * top bar and, filling the rest, a SwipeRefreshLayout whose body stacks the content view and a
 * loading overlay. The status view is driven through StatusPage, over a PageControlAdapter for the
 * body and content. Either an activity or a fragment owns the frame, and methods that need an
 * activity or context resolve it from whichever was given, so for a fragment they may get null
 * before it is attached. Bar button taps go back to the owning page.
 */
package lib.frame.widget.page.control;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaralia.app.R;
import com.quaralia.base.ui.statusbar.StatusBarUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ThemeBean;

import app.common.device.KeyboardUtil;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import ui.search.PageHost;
import ui.search.SearchHost;
import ui.search.SearchModel;
import ui.search.ThemeManager;

/**
 * The frame of one page (an activity or a fragment): the top bar, the body that holds the page's
 * own content, a status view that shows an icon and a message in place of the content, and a
 * loading view over it. The page's pull-to-refresh gesture is off until setSwipeEnabled(true).
 */
public class PageControl implements PageHost {

    /**
     * Exactly one of activity and fragment is non-null, depending on which constructor was used.
     */
    private final Activity activity;
    private final Fragment fragment;
    private LinearLayout rootView;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout bodyView;
    private FrameLayout contentView;
    private LinearLayout loadingView;
    private TextView loadingText;
    private SearchModel navBar;
    private StatusPage statusPage;
    private SearchHost searchBar;
    /**
     * Starts true, so a tap on the loading overlay closes it until a caller turns that off.
     */
    private boolean cancelable = true;
    /**
     * Kept apart from the bar's text so setSubtitle can rebuild the two-line title from it.
     */
    private String title = "";

    public PageControl(Activity activity) {
        this.activity = activity;
        this.fragment = null;
        // The views are built right away, so every view field is set before any other method runs.
        initView();
    }

    public PageControl(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
        initView();
    }

    @Override
    public void initView() {
        Context context = getContext();
        rootView = new LinearLayout(context);
        rootView.setId(R.id.root_layout);
        rootView.setOrientation(LinearLayout.VERTICAL);
        navBar = new SearchModel(context, v -> onBack(), this::onRight);
        // MATCH_PARENT width and WRAP_CONTENT height, so the bar takes only its own height at the
        // top.
        rootView.addView(navBar.getRootLayout(), new LinearLayout.LayoutParams(-1, -2));

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::refresh);
        // A height of 0 with weight 1 gives the refresh area all the height left under the bar.
        rootView.addView(refreshLayout, new LinearLayout.LayoutParams(-1, 0, 1f));
        bodyView = new FrameLayout(context);
        refreshLayout.addView(bodyView, new FrameLayout.LayoutParams(-1, -1));
        contentView = new FrameLayout(context);
        bodyView.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        // The status view is placed through the adapter, which gets both the body and the content
        // view.
        statusPage = new StatusPage(new PageControlAdapter(this, bodyView, contentView));

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        // Clickable so that taps on the overlay do not reach the content below.
        loadingView.setClickable(true);
        loadingView.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setVisibility(View.GONE);
        loadingView.addView(loadingText);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnClickListener(v -> {
            if (cancelable) {
                hideLoading();
            }
        });
        // Added after the content view, so the overlay draws on top of it.
        bodyView.addView(loadingView, new FrameLayout.LayoutParams(-1, -1));
        // Applies the theme's top bar background when the theme has one.
        setDefaultStyle(true);
    }

    /**
     * A FrmBaseActivity handles the back tap in onNbBack, and any other activity gets
     * onBackPressed; for a fragment with no activity yet, nothing happens.
     */
    private void onBack() {
        Activity page = getActivity();
        if (page instanceof FrmBaseActivity) {
            ((FrmBaseActivity) page).onNbBack();
        } else if (page != null) {
            page.onBackPressed();
        }
    }

    /**
     * Goes by the fields, not by getActivity. An activity page is told only if it is a
     * FrmBaseActivity, a fragment page only if it is a BaseFragment, and any other page ignores
     * the tap.
     */
    private void onRight(View v, int index) {
        if (activity instanceof FrmBaseActivity) {
            ((FrmBaseActivity) activity).onNbRight(v, index);
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onNbRight(v, index);
        }
    }

    public SearchModel getNavBar() {
        return navBar;
    }

    public StatusPage getStatusPage() {
        return statusPage;
    }

    /** Shows the status (empty or error) in the adapter's own container from now on. */
    public void setStatusAdapter(PageControlAdapter adapter) {
        // Later status calls go to the new StatusPage only.
        statusPage = new StatusPage(adapter);
    }

    /** Without the theme's style the top bar keeps the plain look. */
    public void setDefaultStyle(boolean enabled) {
        ThemeBean theme = ThemeManager.getInstance().getTheme();
        // A topbarBackground of 0 means the theme has none, and the bar is then given 0 through
        // setBackgroundColor; any other value goes to setBarColor as a resource id.
        if (enabled && theme.topbarBackground != 0) {
            setBarColor(theme.topbarBackground);
        } else {
            navBar.setBackgroundColor(0);
        }
    }

    public void setStatusBarDarkFont(boolean dark) {
        Activity page = getActivity();
        if (page == null) {
            return;
        }
        if (dark) {
            StatusBarUtils.setStatusBarDarkFont(page);
        } else {
            StatusBarUtils.setStatusBarLightFont(page);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        // KeyboardUtil receives getActivity(), which is null for a fragment that is not yet
        // attached.
        KeyboardUtil.setStatusBarVisible(getActivity(), visible);
    }

    public void setFitsSystemWindows(boolean fits) {
        rootView.setFitsSystemWindows(fits);
        // requestApplyInsets applies the new setting without waiting for the next inset change.
        rootView.requestApplyInsets();
    }

    public int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight(getContext());
    }

    public void showMessage(String message) {
        toast(message);
    }

    public void toast(String message) {
        Context context = getContext();
        // Nothing is shown when the page has no context yet or the message is null.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutId() {
        // The frame is built in code.
        return 0;
    }

    /** Back to the content: status and loading go away. */
    @Override
    public void refresh() {
        // The swipe listener also calls this, so a pull clears the status and loading and stops
        // the spinner; fetching fresh data is left to the page, since loadData here does nothing.
        statusPage.hideStatus();
        hideLoading();
        setRefreshing(false);
    }

    @Override
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        // A fragment that is not yet attached may give null for both.
        return fragment.getContext() != null ? fragment.getContext() : fragment.getActivity();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return rootView;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void loadData() {
        // The page loads its own data; the frame has none.
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public Activity getActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    @Override
    public boolean isVisibleToUser() {
        if (fragment != null) {
            return fragment.isVisible();
        }
        // An activity counts as visible until it is finishing, even while it is in the background.
        return !activity.isFinishing();
    }

    @Override
    public void showLoading() {
        // Hides any prompt text left from showPrompt. cancelable keeps its last value, so after
        // showPrompt with false this overlay also ignores taps until setCancelable(true).
        loadingText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Shows [message] (an error text) as the page's status, in place of its content. */
    @Override
    public void openPage(String message) {
        statusPage.showStatus(0, message);
    }

    @Override
    public void finish() {
        Activity page = getActivity();
        if (page != null) {
            page.finish();
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** Loading with [message]; [cancelable] says whether a tap may close it. */
    @Override
    public void showPrompt(String message, Boolean cancelable) {
        // A null cancelable counts as false, so the prompt then stays until hideLoading.
        setCancelable(cancelable != null && cancelable);
        loadingText.setText(message);
        loadingText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchBar(SearchHost searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public SearchHost getSearchBar() {
        return searchBar;
    }

    /** The page hears its bar when it implements SearchModel.Listener. */
    @Override
    public SearchModel.Listener getSearchListener() {
        Object page = fragment != null ? fragment : activity;
        // Whichever page owns the frame is asked, and the result is null when that page does not
        // implement the listener.
        return page instanceof SearchModel.Listener ? (SearchModel.Listener) page : null;
    }

    @Override
    public void setTitle(String title) {
        // A null title is stored as "", so setSubtitle never joins "null".
        this.title = title == null ? "" : title;
        navBar.setTitle(this.title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Example: title "Orders" and subtitle "3 new" show as "Orders\n3 new"; a null or empty
        // subtitle puts back the plain title.
        navBar.setTitle(subtitle == null || subtitle.isEmpty() ? title : title + "\n" + subtitle);
    }

    @Override
    public void setTitleView(View v) {
        // The new view goes into the title view's parent, centred, while the title is hidden; each
        // call adds one more view there.
        ViewGroup bar = (ViewGroup) navBar.getViewHolder().titleView.getParent();
        navBar.hideTitle();
        bar.addView(v, new FrameLayout.LayoutParams(-2, -1, Gravity.CENTER));
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // GONE takes the back button out of the layout rather than only hiding it.
        navBar.getViewHolder().nbBack.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView() {
        // Shows the same kind of status as setEmptyText and openPage, but with an empty message.
        statusPage.showStatus(0, "");
    }

    @Override
    public void setEmptyText(String message) {
        statusPage.showStatus(0, message);
    }

    @Override
    public void setRefreshing(Boolean status) {
        // A null status counts as false.
        refreshLayout.setRefreshing(status != null && status);
    }

    @Override
    public SearchModel getSearchModel() {
        return navBar;
    }

    @Override
    public void setSearchModel(SearchModel searchModel) {
        // The old bar is removed and the new one is put at index 0, so it stays above the refresh
        // area; getNavBar and getSearchModel then return the new one.
        rootView.removeView(navBar.getRootLayout());
        navBar = searchModel;
        rootView.addView(navBar.getRootLayout(), 0, new LinearLayout.LayoutParams(-1, -2));
    }

    /** A short message to the user. */
    @Override
    public void setHint(String hint) {
        toast(hint);
    }

    @Override
    public void setBarColor(int colorRes) {
        // Takes a resource id, not a colour value, because it goes to setBackgroundResource;
        // setDefaultStyle passes the theme's topbarBackground this way.
        navBar.getRootLayout().setBackgroundResource(colorRes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        // Loading is hidden when the page stops, so the overlay is not left up when the user
        // returns.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        hideLoading();
        // Drops the reference to the search bar so that it is not kept after the page is
        // destroyed.
        searchBar = null;
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Turns the pull gesture on or off, and a pull then runs refresh.
        refreshLayout.setEnabled(enabled);
    }
}
