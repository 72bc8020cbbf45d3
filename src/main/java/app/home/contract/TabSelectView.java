package app.home.contract;

/**
 * Tabs are selected by their name string, not by an index.
 */
public interface TabSelectView {
    void onSelectTab(String tabName);

    void onTabReload();
}
