/*
 * Feedback hooks: toast text, hiding loading, an alert with icon strings, and a titled message.
 */
package app.home.contract;

public interface MessageView {
    void showToast(String text);

    void hideLoading();

    void showAlert(String msg, String iconUrl, String icoShare);

    void showMessage(String title, String msg);
}
