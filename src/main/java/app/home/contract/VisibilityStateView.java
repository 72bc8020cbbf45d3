package app.home.contract;

/**
 * setTopAndNoDisturbChecked pairs the "top" flag with the "no disturb" flag; each is also set on its own
 * (setVisible sets the "top" flag).
 */
public interface VisibilityStateView {

    void setNoDisturbChecked(boolean noDisturb);

    void setTopAndNoDisturbChecked(boolean top, boolean noDisturb);

    void setVisible(boolean top);

}
