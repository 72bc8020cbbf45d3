/*
 * Navigation hooks, including saving a key with its cookie and switching tab by int.
 */
package app.home.contract;

public interface NavigationView {
    void onReset();

    void onBack();

    void onSave(String key, String cookie);

    void goLogin();

    void onCancel();

    void setTab(int param);

    void showTip(String tip);
}
