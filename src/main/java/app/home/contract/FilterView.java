package app.home.contract;

/**
 * The filter value and the selected items each arrive as one string, not as a list.
 */
public interface FilterView {
    void onFilter(String fv);

    void onFinish();

    void onVerifySuccess();

    void onReset();

    void onSelect(String selectedItems);
}
