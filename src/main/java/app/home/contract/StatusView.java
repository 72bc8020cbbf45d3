/*
 * Status hooks: enabled, loading, a state flag with text, and an error message.
 */
package app.home.contract;

public interface StatusView {
    void setEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setState(boolean state, String text);

    void showError(String msg);
}
