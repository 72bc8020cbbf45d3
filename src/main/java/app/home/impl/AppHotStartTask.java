package app.home.impl;

import com.quaralia.app.restapi.SystemApiCall;

import java.util.concurrent.Callable;

import app.core.callback.ResponseCallback;
import app.network.rx.RxSchedulers;

/**
 * Runs the hot-start request for loadQuickStart and passes the result to AppHotStartCallback.
 */
public class AppHotStartTask implements Callable {
    public final ResponseCallback callback;

    public AppHotStartTask(HomeDataSourceImpl homeDataSource, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        SystemApiCall.appHotStart(false)
                .n(RxSchedulers.applySchedulers())
                .a(new AppHotStartCallback(this));
        // The result is delivered through the callback, not through this return value.
        return null;
    }
}
