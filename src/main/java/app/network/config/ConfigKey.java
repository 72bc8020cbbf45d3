package app.network.config;

/** Keys of the network settings read through ConfigManager. */
public final class ConfigKey {
    private ConfigKey() {
    }

    /** Gray switch: operations that had IPC errors go over spdy. */
    public static final String IPC_ERROR_GO_SPDY = "ipc_error_go_spdy";
    /** Comma-separated operations that always go over spdy. */
    public static final String GO_SPDY_APIS = "go_spdy_apis";
    /** Gray switch: after any IPC error every RPC goes over spdy. */
    public static final String IPC_ERROR_ALL_RPC_GO_SPDY = "ipc_error_all_rpc_go_spdy";
    /** Gray switch: background RPCs go over spdy. */
    public static final String BGRPC_GO_SPDY_GRAY = "bgrpc_go_spdy_gray";
}
