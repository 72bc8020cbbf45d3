package app.framework.core.data.callback;

import com.quaralia.core.rxjava.bean.BaseData;

import app.core.callback.ResponseCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a BaseData reply to a ResponseCallback: status 1 or 200 gives the custom part, any other
 * status its code and text, and a failed request code -1 with the error's message.
 */
public class CallbackAdapter<T> implements Observer<BaseData<T>> {
    private final ResponseCallback<T> callback;

    public CallbackAdapter(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseData<T> data) {
        if (callback == null) {
            return;
        }
        if (data == null || data.getStatus() == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        int code = data.getStatus().getCode();
        if (code == 1 || code == 200) {
            callback.onResponse(data.getCustom());
        } else {
            callback.onFailure(code, data.getStatus().getText(), null);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onFailure(-1, e.getMessage(), null);
        }
    }

    @Override
    public void onComplete() {
    }
}
