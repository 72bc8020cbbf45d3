package app.home.contract;

import app.core.callback.ResponseCallback;

/**
 * Paging state is exposed through four int getters. setChecked takes a boxed Boolean, so null can
 * reach it.
 */
public interface SectionedPagingView {
    int getLimit();

    int getCount();

    int getPosition();

    int getTotal();

    void setEnabledAll(boolean enabled, ResponseCallback responseCallback);

    void setChecked(Boolean noDisturb, ResponseCallback responseCallback);

    void loadFirstPage(ResponseCallback responseCallback);

    void loadNextPage(ResponseCallback responseCallback);

    void loadPrevPage(ResponseCallback responseCallback);

    void loadSections(ResponseCallback responseCallback);
}
