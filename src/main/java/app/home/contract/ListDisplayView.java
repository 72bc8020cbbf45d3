/*
 * Display callbacks for string-map lists: two lists at once, a single list, extra items, and
 * ending a refresh.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface ListDisplayView {
    void showLists(List<Map<String, String>> list1, List<Map<String, String>> list2);

    void showList(List<Map<String, String>> items);

    void showMore(List<Map<String, String>> morePlus);

    void stopRefreshing();
}
