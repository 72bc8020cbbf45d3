package app.network.offline;

import java.util.Map;

/** A page's JavaScript listener: the events it registered, and the way back to it. */
public interface JsCallback {
    boolean hasEvent(String event);

    void dispatch(Map<String, Object> data);
}
