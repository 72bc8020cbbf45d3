/*
 * A single parameterless goLogin hook for implementers.
 */
package app.home.contract;

public interface LoginGateView {
    void goLogin();
}
