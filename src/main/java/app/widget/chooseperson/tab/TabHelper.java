package app.widget.chooseperson.tab;

/**
 * The choosing page's tab controller, as its tabs reach it through the host.
 */
public class TabHelper implements TabController {
}
