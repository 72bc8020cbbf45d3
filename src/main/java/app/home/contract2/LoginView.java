package app.home.contract2;

import com.google.gson.JsonObject;

/**
 * Screen contract for login. showAccountInfo receives the account together with its first letter.
 */
public interface LoginView {
    void showLoginError(String message);

    void showAccountInfo(String account, String firstLetter);

    void showLoginData(JsonObject object);

    void showNotice(String message);

    void showExtraData(JsonObject object);

    void onLoginSuccess();

    void showQuitMessage(String message);
}
