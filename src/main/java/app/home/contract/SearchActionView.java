package app.home.contract;

/**
 * Results of sending an SMS code, verifying it and logging in, in one contract. The error message
 * and the SMS code arrive as plain strings.
 */
public interface SearchActionView {
    void onSmsLoginSuccess();

    void onSmsCodeSent();

    void onRefresh();

    void onSmsCodeFail(String errorMsg);

    void onLoginFail();

    void onSmsVerifySuccess(String code);

    void onSmsVerifyFail();
}
