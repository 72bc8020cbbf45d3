package app.portal;

import com.quaralia.app.restapi.SystemApiCall;

import java.util.concurrent.Callable;

import app.core.callback.ResponseCallback;
import app.network.rx.RxSchedulers;

/**
 * Only starts the hot-start request and returns null at once. The result reaches the callback
 * later through HotStartCallback.
 */
public class HotStartTask implements Callable {
    public final ResponseCallback callback;

    public HotStartTask(AccountService accountService, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        SystemApiCall.appHotStart(false).n(RxSchedulers.getScheduler()).a(new HotStartCallback(HotStartTask.this));
        return null;
    }
}
