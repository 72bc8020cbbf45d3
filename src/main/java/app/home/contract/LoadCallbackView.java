/*
 * Two parameterless outcomes of a load: failure or success.
 */
package app.home.contract;

public interface LoadCallbackView {
    void onFail();

    void onLoaded();
}
