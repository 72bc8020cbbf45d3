package lib.frame.app.model;

import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;

import app.core.callback.ResponseCallback;
import app.network.callback.ResultCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one call of the app's servers off the main thread and answers its callback on the main
 * thread; a call that could not be made (null) fails with -1.
 */
public final class ApiRequest {
    private ApiRequest() {
    }

    public static void request(Observable<BaseData<JsonObject>> call, ResponseCallback<JsonObject> callback) {
        if (call == null) {
            if (callback != null) {
                callback.onFailure(-1, "", null);
            }
            return;
        }
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String message, JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, message, data);
                        }
                    }
                });
    }
}
