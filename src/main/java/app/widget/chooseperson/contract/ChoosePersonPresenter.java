package app.widget.chooseperson.contract;

/**
 * How the current choice works, as the page that asked for it set it up.
 */
public interface ChoosePersonPresenter {

    /** One person at most. */
    boolean isSingleSelect();

    /** Only people who can be messaged (with a sequenceid) may be chosen. */
    boolean isSelectEnabled();

    /** A tap chooses and ends at once, like a radio button. */
    boolean isRadioMode();

    /** Lists are loaded again each time a tab is shown. */
    boolean shouldRefresh();

    /** Departments, not people, are chosen. */
    boolean isOuMode();

    /** How many may be chosen at most; 0: no limit. */
    int getMaxChooseCount();
}
