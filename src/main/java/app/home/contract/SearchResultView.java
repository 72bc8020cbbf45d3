/*
 * Saves a name, org name, head URL and title, and shows string-map search results.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface SearchResultView {
    void saveInfo(String name, String orgName, String headUrl, String title);

    void showResults(List<Map<String, String>> results);
}
