package lib.mobile.framework.service.transport.config;

/** The transport switches, each with the value it has when the app's settings do not set it. */
public enum TransportConfigKey {
    /** "T": a cookie is stored under its own domain (with a leading dot), not the request's host. */
    SET_COOKIE_KEY_USE_DOMAIN_SWITCH("T"),
    /** "T": responses that open a session reset the cookies first. */
    FORCE_RESET_COOKIE("F");

    private final String defaultValue;

    TransportConfigKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
