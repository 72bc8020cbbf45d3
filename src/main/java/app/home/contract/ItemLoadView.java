package app.home.contract;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

/**
 * toggleNoDisturb takes a boxed Boolean, so null can be passed. Its results come through a raw
 * callback.
 */
public interface ItemLoadView {
    void loadMessageTypes(ResponseCallback responseCallback);

    List<Map<String, Object>> getList();

    void toggleNoDisturb(Boolean isEnabled, int position, ResponseCallback responseCallback);
}
