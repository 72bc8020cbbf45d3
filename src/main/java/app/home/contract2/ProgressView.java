/*
 * One method that shows or hides a progress indicator by flag.
 */
package app.home.contract2;

public interface ProgressView {
    void showProgress(boolean isShow);
}
