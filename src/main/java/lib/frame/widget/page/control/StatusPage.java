package lib.frame.widget.page.control;

import ui.search.PageControlAdapter;

/**
 * The status of a page: an icon and a message (empty list, error) shown in place of its content
 * through a PageControlAdapter, and hidden again.
 */
public class StatusPage {

    private final PageControlAdapter adapter;

    public StatusPage(PageControlAdapter adapter) {
        this.adapter = adapter;
    }

    public void showStatus(int iconRes, String message) {
        adapter.showEmpty(iconRes, message);
    }

    public void showEmpty(int iconRes, String message) {
        adapter.showEmpty(iconRes, message);
    }

    public void hideStatus() {
        adapter.hideView();
    }
}
