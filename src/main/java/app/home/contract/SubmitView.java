/*
 * One hook that receives the submitted content as a string.
 */
package app.home.contract;

public interface SubmitView {
    void onSubmit(String content);
}
