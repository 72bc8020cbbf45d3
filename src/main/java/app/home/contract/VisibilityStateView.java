package app.home.contract;

/**
 * setLoadingState pairs the "top" flag with the "no disturb" flag; each is also set on its own.
 */
public interface VisibilityStateView {

    void setRefreshing(boolean noDisturb);

    void setLoadingState(boolean top, boolean noDisturb);

    void setVisible(boolean top);

}
