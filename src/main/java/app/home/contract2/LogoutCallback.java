/*
 * Single no-argument callback, onLogout, for code that reacts to a logout.
 */
package app.home.contract2;

public interface LogoutCallback {
    void onLogout();
}
