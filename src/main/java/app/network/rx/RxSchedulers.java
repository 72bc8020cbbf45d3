package app.network.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Thread switching for requests: the work runs on the io pool; most transformers deliver the
 * results on the main thread. A boolean flag is observeOn's delayError.
 */
public final class RxSchedulers {

    private RxSchedulers() {
    }

    /** Subscribes on the io pool and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> io() {
        return main(false);
    }

    /** Subscribes on the io pool and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return main(false);
    }

    public static <T> ObservableTransformer<T, T> main(boolean delayError) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), delayError);
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return main(false);
    }

    public static <T> ObservableTransformer<T, T> applySchedulersWithFlag(boolean delayError) {
        return main(delayError);
    }

    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return main(false);
    }

    public static <T> ObservableTransformer<T, T> switchSchedulersWith(boolean delayError) {
        return main(delayError);
    }

    public static <T> ObservableTransformer<T, T> getScheduler() {
        return main(false);
    }

    public static <T> ObservableTransformer<T, T> getScheduler(boolean delayError) {
        return main(delayError);
    }

    public static <T> ObservableTransformer<T, T> getConfigurableScheduler(boolean delayError) {
        return main(delayError);
    }

    public static <T> ObservableTransformer<T, T> transformer() {
        return main(false);
    }

    public static <T> ObservableTransformer<T, T> getTransformer() {
        return main(false);
    }

    /** Results for a view: delivered on the main thread, where the view may be touched. */
    public static <T> ObservableTransformer<T, T> bindView(Object view) {
        return main(false);
    }

    /** Delivers on the main thread, leaving the subscription where it is. */
    public static <T> ObservableTransformer<T, T> mainThread() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }
}
