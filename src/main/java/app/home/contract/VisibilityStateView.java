package app.home.contract;

/**
 * setLoadingState pairs a load-more flag with a loading flag. Refreshing is set separately.
 */
public interface VisibilityStateView {

    void setRefreshing(boolean isRefresh);

    void setLoadingState(boolean isLoadMore, boolean isLoading);

    void setVisible(boolean visible);

}
