package app.network;

import app.settings.AppConfig;

/** Network feature switches, kept in AppConfig ("1" on, "0" off). */
public final class NetworkSwitches {
    private NetworkSwitches() {
    }

    /** HTTP/2 links; off unless "net_h2_enable" is "1". */
    public static boolean isH2Enabled() {
        return "1".equals(AppConfig.getConfigValue("net_h2_enable"));
    }

    /** Sending cached server attributes of RPC operations; on unless "rpc_attr_enable" is "0". */
    public static boolean isRpcAttrEnabled() {
        return !"0".equals(AppConfig.getConfigValue("rpc_attr_enable"));
    }
}
