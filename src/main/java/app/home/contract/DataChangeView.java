/*
 * One callback reporting a changed map list with refresh and load-more flags and a position.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

public interface DataChangeView {
    void onDataChanged(boolean isRefresh, boolean isLoadMore, List<Map<String, Object>> list, int position);
}
