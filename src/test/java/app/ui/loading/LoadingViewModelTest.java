/*
 * Checks LoadingViewModel's two LiveData values. withLoadState posts REFRESHING when a load is
 * subscribed, then SUCCESS or FAILED when the source emits or errors, but only when its flag is
 * true. withLoadingCount raises a running count for each subscribed load and lowers it when that
 * load completes or is disposed. PublishSubjects control when each event happens, and the main
 * looper is idled so posted values reach the observers.
 */
package app.ui.loading;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.state.LoadState;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** LoadingViewModel reports a page's load state and how many loads are running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingViewModelTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh model.
     */
    private final LoadingViewModel model = new LoadingViewModel();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadStateGoesRefreshingThenSuccessOrFailed() {
        List<LoadState> states = new ArrayList<>();
        model.getLoadStateLiveData().observeForever(states::add);
        PublishSubject<String> ok = PublishSubject.create();
        // An error consumer is given so the later onError is handled by the subscriber.
        model.withLoadState(ok, true).subscribe(s -> {}, e -> {});
        idle();
        ok.onNext("page");
        idle();
        PublishSubject<String> bad = PublishSubject.create();
        model.withLoadState(bad, true).subscribe(s -> {}, e -> {});
        idle();
        bad.onError(new RuntimeException("offline"));
        idle();
        // Each load adds two states: REFRESHING, then its result.
        assertEquals(Arrays.asList(LoadState.REFRESHING, LoadState.SUCCESS, LoadState.REFRESHING, LoadState.FAILED), states);
    }

    @Test
    public void quietLoadsPostNoState() {
        List<LoadState> states = new ArrayList<>();
        model.getLoadStateLiveData().observeForever(states::add);
        PublishSubject<String> quiet = PublishSubject.create();
        // With the flag false, neither the subscription nor the emission posts a state.
        model.withLoadState(quiet, false).subscribe(s -> {}, e -> {});
        quiet.onNext("x");
        idle();
        assertEquals(Collections.emptyList(), states);
    }

    @Test
    public void loadingCountStaysUpUntilEveryLoadEnds() {
        List<Integer> counts = new ArrayList<>();
        model.getLoadingCountLiveData().observeForever(counts::add);
        PublishSubject<String> first = PublishSubject.create(), second = PublishSubject.create();
        // The count goes to 1 after the first subscription and 2 after the second. It drops to 1
        // when the first load completes and to 0 when the second is disposed, giving [1, 2, 1, 0].
        model.withLoadingCount(first).subscribe();
        idle();
        Disposable d = model.withLoadingCount(second).subscribe();
        idle();
        first.onComplete();
        idle();
        // Disposing a load ends it for the count just as completion does.
        d.dispose();
        idle();
        assertEquals(Arrays.asList(1, 2, 1, 0), counts);
    }
}
