package multimedia.localid.config;

/**
 * Switches of the local id tool; all on unless turned off.
 */
public class LocalIdConfig {

    private static final LocalIdConfig INSTANCE = new LocalIdConfig();

    public boolean queryPath = true;
    public boolean syncPath = true;
    public boolean queryLocalId = true;

    public static LocalIdConfig getInstance() {
        return INSTANCE;
    }

    /** Look a local id's path up in the store when it is not in memory. */
    public boolean isQueryPathEnabled() {
        return queryPath;
    }

    /** Write id/path pairs through to the store. */
    public boolean isSyncPathEnabled() {
        return syncPath;
    }

    /** Look a path's local id up in the store when it is not in memory. */
    public boolean isQueryLocalIdEnabled() {
        return queryLocalId;
    }
}
