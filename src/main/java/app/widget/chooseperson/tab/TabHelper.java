package app.widget.chooseperson.tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the choosing page's tabs in order and which one is shown.
 */
public class TabHelper implements TabController {

    private final List<Tab> tabs = new ArrayList<>();
    private int current;

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public void setCurrent(int index) {
        current = index;
    }

    public Tab getCurrentTab() {
        return current < tabs.size() ? tabs.get(current) : null;
    }
}
