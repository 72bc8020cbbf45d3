package app.network.util;

import app.network.context.NetContext;

/** Reads and writes the monitor items of a call. */
public final class MonitorLogHelper {
    private MonitorLogHelper() {
    }

    public static void putValue(NetContext.DataContainer container, String key, String value) {
        if (container != null) {
            container.putDataItem(key, value);
        }
    }

    /** A flag is an item whose value names what was used, e.g. NETTUNNEL=dtn. */
    public static void putFlag(NetContext.DataContainer container, String key, String value) {
        putValue(container, key, value);
    }

    public static String getValue(NetContext.DataContainer container, String key) {
        return container == null ? null : container.getDataItem(key);
    }
}
