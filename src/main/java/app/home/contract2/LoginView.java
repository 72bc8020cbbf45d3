package app.home.contract2;

import com.google.gson.JsonObject;

/**
 * Screen contract for login. showAccountInfo receives the account together with its needCode flag.
 */
public interface LoginView {
    void showLoginError(String message);

    void showAccountInfo(String account, String needCode);

    void showLoginData(JsonObject object);

    void showNotice(String message);

    void showExtraData(JsonObject object);

    void onLoginSuccess();

    void showQuitMessage(String message);
}
