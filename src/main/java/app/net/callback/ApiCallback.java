package app.net.callback;

import com.google.gson.JsonObject;

import app.network.callback.ResultCallback;
import app.net.exception.ApiException;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observes a value already taken out of the server envelope (by a CustomDataCallback): each value
 * goes to onSuccess, a failure to onError with the code the app's network provider gives it.
 */
public abstract class ApiCallback<T> implements Observer<T> {

    public abstract void onSuccess(T data);

    protected abstract void onError(int code, String message, JsonObject data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = ResultCallback.toApiException(e);
        Object data = ex.getData();
        onError(ex.getCode(), ex.getMessage() == null ? "" : ex.getMessage(),
                data instanceof JsonObject ? (JsonObject) data : new JsonObject());
    }

    @Override
    public void onComplete() {
    }
}
