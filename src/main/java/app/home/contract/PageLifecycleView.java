/*
 * Reports whether the page is open and provides hide and show hooks.
 */
package app.home.contract;

public interface PageLifecycleView {
    boolean isOpen();

    void onHide();

    void onShow();
}
