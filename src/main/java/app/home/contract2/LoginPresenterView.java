/*
 * Display callbacks for a login presenter: separate errors for account and verification code,
 * account details with a first letter, notices, and JSON payloads.
 */
package app.home.contract2;

import com.google.gson.JsonObject;

public interface LoginPresenterView {
    void showAccountError(String message);

    void showVCodeError(String message);

    void showAccountInfo(String account, String firstLetter);

    void showLoginData(JsonObject object);

    void showNotice(String message);

    void showExtraData(JsonObject object);

    void showUserData(JsonObject object);
}
