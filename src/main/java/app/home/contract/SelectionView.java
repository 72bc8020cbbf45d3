/*
 * Selection data: a bind flag, items, a selected id, and a status load whose Void callback only
 * signals completion.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

public interface SelectionView {
    boolean isBind();

    List<Map<String, String>> getItems();

    String getSelectedId();

    void loadStatus(ResponseCallback<Void> responseCallback);
}
