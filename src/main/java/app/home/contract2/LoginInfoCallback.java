/*
 * Receives a login result either as an error message or as JSON data.
 */
package app.home.contract2;

import com.google.gson.JsonObject;

public interface LoginInfoCallback {

    void notifyError(String message);

    void notifyData(JsonObject data);
}
