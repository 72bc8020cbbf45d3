/*
 * Success and failure outcomes of changing the password, neither taking arguments.
 */
package app.home.contract;

public interface LoginSetNewPwdView {
    void onModifyPwdSuccess();

    void onModifyPwdFailed();
}
