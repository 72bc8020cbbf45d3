package app.widget.chooseperson.tab;

/**
 * The tabs of the choosing page.
 */
public interface TabController {

    /** One tab of the choosing page. */
    interface Tab {

        /** Loads the tab's list again. */
        void refreshData();

        boolean isDataLoaded();

        /** The host's "choose all" box changed. */
        void onCheckAllChanged(boolean checked);

        /** Back was pressed; true when the tab used it (e.g. to leave a group's members). */
        boolean handleBack();

        boolean onBackHandled();
    }
}
