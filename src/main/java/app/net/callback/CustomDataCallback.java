package app.net.callback;

import com.quaralia.core.rxjava.bean.BaseData;

import app.net.exception.ApiException;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Opens the server envelope: a status code of 1 or 200 passes custom to handleCustomData, whose
 * result goes downstream; any other code (or no status) fails with an ApiException carrying the
 * code, the text and custom.
 */
public abstract class CustomDataCallback<T, R> implements ObservableTransformer<BaseData<T>, R> {

    public abstract R handleCustomData(T data) throws Exception;

    @Override
    public ObservableSource<R> apply(Observable<BaseData<T>> upstream) {
        return upstream.map(response -> {
            if (response.getStatus() == null) {
                throw new ApiException(-1, "");
            }
            int code = response.getStatus().getCode();
            if (code != 1 && code != 200) {
                throw new ApiException(code, response.getStatus().getText(), response.getCustom());
            }
            return handleCustomData(response.getCustom());
        });
    }
}
