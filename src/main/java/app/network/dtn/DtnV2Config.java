package app.network.dtn;

/**
 * The version 2 dtn settings, under "dtn_v2_config" in AppConfig, in the same form as DtnConfig.
 * They apply to the hosts they list.
 */
public class DtnV2Config extends DtnConfig {

    private DtnV2Config() {
        super("dtn_v2_config");
    }

    public static DtnV2Config getInstance() {
        return new DtnV2Config();
    }
}
