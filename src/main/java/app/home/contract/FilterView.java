package app.home.contract;

/**
 * The error message and the verification code each arrive as one string, not as a list.
 */
public interface FilterView {
    void onFilter(String errorMsg);

    void onFinish();

    void onVerifySuccess();

    void onReset();

    void onSelect(String vCode);
}
