/*
 * Two parameterless hooks, one for closing a view and one for opening it.
 */
package app.home.contract;

public interface OpenCloseView {
    void onCloseView();

    void onOpenView();
}
