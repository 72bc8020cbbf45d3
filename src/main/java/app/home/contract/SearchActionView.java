package app.home.contract;

/**
 * Lifecycle and search events in one contract. The keyword and the selected item arrive as plain
 * strings.
 */
public interface SearchActionView {
    void onSmsLoginSuccess();

    void onCancel();

    void onRefresh();

    void onSearch(String keyword);

    void onClick();

    void onSelect(String item);

    void onSmsVerifyFail();
}
