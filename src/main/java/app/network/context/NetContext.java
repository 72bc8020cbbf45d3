package app.network.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of one network call: its kind and link, trace id, extra info, and the monitor data
 * collected along the way.
 */
public class NetContext {

    /** Monitor items of one call. */
    public static class DataContainer {
        private final Map<String, String> items = new ConcurrentHashMap<>();

        public void putDataItem(String key, String value) {
            if (key != null && value != null) {
                items.put(key, value);
            }
        }

        public String getDataItem(String key) {
            return key == null ? null : items.get(key);
        }

        public Map<String, String> getItems() {
            return items;
        }
    }

    /** 1 for RPC calls. */
    public int bizType;
    /** 1 plain http, 2 spdy, 4 h2. */
    public int linkType = 1;
    public String traceId = "";
    public boolean ipcBlackListGoSpdy;
    public boolean globalGoSpdy;
    public Map<String, String> extInfo;
    private final DataContainer dataContainer = new DataContainer();

    public DataContainer getDataContainer() {
        return dataContainer;
    }
}
