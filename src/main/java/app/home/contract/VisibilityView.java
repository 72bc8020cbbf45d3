/*
 * Hide and show hooks, neither of which takes arguments.
 */
package app.home.contract;

public interface VisibilityView {
    void onHide();

    void onShow();
}
