package com.mobile.core.rx.handler;

import com.quaralia.core.rxjava.bean.BaseData;

import app.common.AppContext;
import app.net.exception.ApiException;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Unwraps a server answer: status code 1 or 200 passes its custom part to
 * {@link #handleCustomData}; a missing status or any other code fails the stream with an
 * {@link ApiException} carrying the code and the server's text.
 */
public abstract class CustomDataHandler<T, R> implements ObservableTransformer<BaseData<T>, R> {

    public abstract R handleCustomData(T custom) throws Exception;

    @Override
    public ObservableSource<R> apply(Observable<BaseData<T>> upstream) {
        return upstream.map(data -> {
            BaseData.StatusBean status = data.getStatus();
            if (status == null) {
                throw new ApiException(-1, AppContext.getApplication().getString(com.quaralia.ui.R.string.status_data_error));
            }
            if (status.getCode() != 1 && status.getCode() != 200) {
                throw new ApiException(status.getCode(), status.getText());
            }
            return handleCustomData(data.getCustom());
        });
    }
}
