/*
 * Defines the page contract that search screens work against: access to the context, views and
 * hosting fragment or activity, data loading and refresh, loading and empty states, title and
 * toolbar settings, the search bar and its model, and forwarded lifecycle and permission
 * callbacks.
 */
package ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public interface PageHost {
    int getLayoutId();

    void refresh();

    Context getContext();

    View getView();

    View createView(LayoutInflater inflater, ViewGroup container);

    View getContentView();

    void loadData();

    Fragment getFragment();

    Activity getActivity();

    boolean isVisibleToUser();

    void showLoading();

    void hideLoading();

    void setCancelable(boolean cancelable);

    void openPage(String url);

    void finish();

    View getRootView();

    View findViewById(int id);

    void showPrompt(String message, Boolean enabled);

    void setSearchBar(SearchHost searchBar);

    SearchHost getSearchBar();

    /**
     * SearchBar's PageHost constructor reads getContext, getView and this listener, so the view
     * must already be inflated and hold the search bar ids.
     */
    SearchModel.Listener getSearchListener();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setTitleView(View v);

    void setBackEnabled(boolean enabled);

    void showEmptyView();

    void initView();

    void setEmptyText(String message);

    void setRefreshing(Boolean status);

    SearchModel getSearchModel();

    void setSearchModel(SearchModel searchModel);

    void setHint(String hint);

    void setBarColor(int colorRes);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onStop();

    void onDestroy();

    void setSwipeEnabled(boolean enabled);
}
