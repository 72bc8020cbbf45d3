/*
 * Portal data contract. Item edits such as add, delete, move, update, sort and save config send
 * string-keyed maps and report through a JsonObject callback. The card and festival lists come as
 * Observable, while the display, message and quick-start lists are read directly. Message types
 * are Pairs of an Integer and a String.
 */
package app.home.contract;

import android.content.Context;
import android.util.Pair;

import com.quaralia.app.bean.QuickBean;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import io.reactivex.Observable;

public interface PortalDataView {
    void deleteItem(Map<String, Object> item, ResponseCallback<JsonObject> responseCallback);

    void addItemAt(Map<String, Object> item, ResponseCallback<JsonObject> responseCallback);

    List<QuickBean> getAppQuickStart();

    /**
     * This and getFestivalList return an Observable wrapper rather than a plain list.
     */
    Observable<List<Map<String, Object>>> getCardList();

    List<Map<String, Object>> getDisplayList();

    List<Pair<Integer, String>> getMessageTypes();

    List<Map<String, Object>> getMessageList();

    /**
     * Looks up the Integer and String pair for one int type.
     */
    Pair<Integer, String> getTypePair(int type);

    void saveConfig(Map<String, Object> item, ResponseCallback<JsonObject> responseCallback);

    /**
     * sortItems takes a single map, not a list.
     */
    void sortItems(Map<String, Object> sortedList, ResponseCallback<JsonObject> responseCallback);

    void moveItem(Map<String, Object> item, ResponseCallback<JsonObject> responseCallback);

    Observable<List<Map<String, Object>>> getFestivalList();

    void loadAppStart(Context context, ResponseCallback<JsonObject> responseCallback);

    void loadPortal(Context context, ResponseCallback<JsonObject> responseCallback);

    void loadTypes(Context context, ResponseCallback<JsonObject> responseCallback);

    /**
     * setRefresh is the only call here that uses a raw callback, and it takes chain as a boolean.
     */
    void setRefresh(boolean chain, ResponseCallback responseCallback);

    void updateItem(Map<String, Object> item, ResponseCallback<JsonObject> responseCallback);
}
