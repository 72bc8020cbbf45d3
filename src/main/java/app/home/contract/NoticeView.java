package app.home.contract;

/**
 * setOptions takes four positional arguments, three of them booleans, so the argument order
 * matters.
 */
public interface NoticeView {
    void onLoginSuccess();

    void dismiss();

    void showNotice(String msg);

    void showSubtitle(String title);

    void showPair(String title, String msg);

    void onReload();

    void onMessage(String para);

    void onRestore();

    void setOptions(boolean hasAbnormal, boolean isShowScanButton, String jumpLink, boolean isChecked);
}
