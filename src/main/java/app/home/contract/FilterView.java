package app.home.contract;

/**
 * The error message and the verification code each arrive as one string, not as a list.
 */
public interface FilterView {
    void onSmsCodeFail(String errorMsg);

    void onFinish();

    void onVerifySuccess();

    void onReset();

    void onSmsCodeSent(String vCode);
}
