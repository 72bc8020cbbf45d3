package app.event;

import java.util.Map;

/**
 * An app-wide event posted on EventBus: a numeric type saying what happened and, for some types,
 * the values that go with it.
 */
public class MessageEvent {

    public int type;

    public Map<String, Object> data;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
