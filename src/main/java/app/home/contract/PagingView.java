/*
 * Paged list contract. The page index can be read and set, and hasNext tells whether more pages
 * follow. The first, next, refresh and indexed loads report through raw callbacks.
 */
package app.home.contract;

import app.core.callback.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface PagingView {
    List<Map<String, Object>> getItems();

    String getKeyword();

    int getPageIndex();

    boolean hasNext();

    void loadFirst(ResponseCallback responseCallback);

    void loadNext(int position, ResponseCallback responseCallback);

    void refreshPage(int position, ResponseCallback responseCallback);

    void resetPaging();

    void search(String key);

    void setPageIndex(int pageIndex);

    void loadPage(int index, ResponseCallback responseCallback);
}
