package app.network.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.INetworkProvider;

import app.net.exception.ApiException;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import service.locator.ServiceLocator;

/**
 * Observes a server envelope {status: {code, text}, custom}. A status code of 1 or 200 hands
 * custom to onSuccess; any other code, a missing status or a failed request goes to onError with
 * the code, the text and the response data (never null: an empty object when there is none).
 */
public abstract class ResultCallback<T> implements Observer<BaseData<T>> {

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String errorMsg, JsonObject data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseData<T> response) {
        if (response == null || response.getStatus() == null) {
            onError(-1, "", new JsonObject());
            return;
        }
        int code = response.getStatus().getCode();
        if (code == 1 || code == 200) {
            onSuccess(response.getCustom());
        } else {
            String text = response.getStatus().getText();
            onError(code, text == null ? "" : text, toJson(response.getCustom()));
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = toApiException(e);
        onError(ex.getCode(), ex.getMessage() == null ? "" : ex.getMessage(), toJson(ex.getData()));
    }

    @Override
    public void onComplete() {
    }

    /** The app's INetworkProvider maps the failure when one is registered; else it is kept as is. */
    public static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        INetworkProvider provider = ServiceLocator.findService(INetworkProvider.class);
        if (provider != null) {
            return provider.handleException(e);
        }
        return new ApiException(4000, e == null ? "" : e.getMessage(), e);
    }

    static JsonObject toJson(Object data) {
        if (data instanceof JsonObject) {
            return (JsonObject) data;
        }
        if (data != null && !(data instanceof Number)) {
            JsonElement tree = new Gson().toJsonTree(data);
            if (tree.isJsonObject()) {
                return tree.getAsJsonObject();
            }
        }
        return new JsonObject();
    }
}
