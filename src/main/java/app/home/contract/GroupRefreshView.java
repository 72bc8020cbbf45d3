/*
 * Stops refreshing and replaces the group list together with its nested member lists.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface GroupRefreshView {
    void stopRefreshing();

    void updateGroups(List<Map<String, String>> groupList, List<List<Map<String, String>>> memberList);
}
