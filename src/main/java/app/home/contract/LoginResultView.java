/*
 * Login outcomes: an error message, success, logout, or a changed username.
 */
package app.home.contract;

public interface LoginResultView {
    void onLoginError(String msg);

    void onLoginSuccess();

    void onLogout();

    void onAccountChanged(String username);
}
