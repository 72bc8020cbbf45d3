package app.home.contract;

/**
 * onSelectTab carries an error message as one string (null for the generic one).
 */
public interface TabSelectView {
    void onSelectTab(String errorMsg);

    void onTabReload();
}
