package app.home.contract;

/**
 * Lifecycle and search events in one contract. The error message and the SMS code arrive as plain
 * strings.
 */
public interface SearchActionView {
    void onSmsLoginSuccess();

    void onCancel();

    void onRefresh();

    void onSearch(String errorMsg);

    void onClick();

    void onSelect(String code);

    void onSmsVerifyFail();
}
