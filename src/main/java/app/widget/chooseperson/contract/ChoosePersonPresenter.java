package app.widget.chooseperson.contract;

/**
 * How the current choice works, as the page that asked for it set it up.
 */
public interface ChoosePersonPresenter {

    /** One at most: a tap chooses it and ends the choice at once. */
    boolean isSingleSelect();

    /** Only people who can be messaged (with a sequenceid) may be chosen. */
    boolean isSelectEnabled();

    /** A tick replaces the earlier choices, like a radio button; the choice goes on. */
    boolean isRadioMode();

    /** Lists are loaded again each time a tab is shown. */
    boolean shouldRefresh();

    /** Departments, not people, are chosen. */
    boolean isOuMode();

    /** How many may be chosen at most; 0: no limit. */
    int getMaxChooseCount();
}
