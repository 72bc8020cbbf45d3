/*
 * Shows members or groups, each with a nested list of category lists, and ends refreshing.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface GroupListView {
    void showMembers(List<Map<String, String>> members, List<List<Map<String, String>>> categoryList);

    /**
     * Passes both the previous and the new position.
     */
    void setPosition(int lastPosition, int newPosition);

    void showGroups(List<Map<String, String>> groups, List<List<Map<String, String>>> categoryList);

    void stopRefreshing();
}
