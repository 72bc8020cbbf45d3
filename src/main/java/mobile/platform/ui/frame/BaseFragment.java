package mobile.platform.ui.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lib.frame.widget.page.control.PageControl;

/**
 * Base of the framework's fragment pages: a {@link PageControl} gives the page its navigation
 * bar, status page and loading view; the subclass puts its content in with {@link #setLayout}.
 */
public class BaseFragment extends Fragment {

    public PageControl pageControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl = new PageControl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return pageControl.getRootView();
    }

    /** Puts the layout [layoutId] below the navigation bar. */
    public void setLayout(int layoutId) {
        setLayout(android.view.LayoutInflater.from(getContext()).inflate(layoutId, (ViewGroup) pageControl.getContentView(), false));
    }

    /** Puts the page's own content below the navigation bar. */
    public void setLayout(View view) {
        ViewGroup content = (ViewGroup) pageControl.getContentView();
        content.removeAllViews();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View findViewById(int id) {
        return pageControl.getRootView().findViewById(id);
    }

    public void toast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A tap on the navigation bar's right button [index]; pages with right buttons override it. */
    public void onNbRight(View v, int index) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageControl != null) {
            pageControl.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageControl != null) {
            pageControl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl.onDestroy();
        }
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    /** Shows the text as the navigation bar's title. */
    public void setTitle(String title) {
        pageControl.getNavBar().setTitle(title);
    }

    /** Shows the string resource as the navigation bar's title. */
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }
}
