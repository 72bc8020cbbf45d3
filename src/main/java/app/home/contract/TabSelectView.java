package app.home.contract;

/**
 * onTrustDeviceFail carries an error message as one string (null for the generic one).
 */
public interface TabSelectView {
    void onTrustDeviceFail(String errorMsg);

    void onTabReload();
}
