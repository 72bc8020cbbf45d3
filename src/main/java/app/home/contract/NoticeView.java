/*
 * Notice screen hooks: messages, a photo and name pair, reload and restore, and setOptions with
 * three binding or trust flags plus the cell phone.
 */
package app.home.contract;

public interface NoticeView {
    void onLoginSuccess();

    void dismiss();

    void showNotice(String msg);

    void showSubtitle(String msg);

    void showPair(String photoUrl, String displayName);

    void onReload();

    void onMessage(String msg);

    void onRestore();

    void setOptions(boolean isFaceBinding, boolean isPhoneBinding, String cellPhone, boolean isReliableDevice);
}
