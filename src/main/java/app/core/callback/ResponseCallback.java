package app.core.callback;

import com.google.gson.JsonObject;

/**
 * Result of an asynchronous request: the parsed answer, or an error code with its message and the
 * raw answer when there is one.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);

    void onFailure(int errorCode, String errorMessage, JsonObject errorObject);
}
