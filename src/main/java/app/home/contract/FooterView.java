/*
 * Single method that hands over the footer entries as string-keyed maps.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface FooterView {
    void showFooter(List<Map<String, Object>> footerList);
}
