/*
 * Navigation targets: the login screen, with or without an account, or the main page.
 */
package app.home.contract2;

public interface LoginNavigationView {
    void goLoginWithAccount(String account);

    void goLogin();

    void goMainPage();
}
