/*
 * A Kotlin no-argument callback that holds one fixed string; each call logs it through
 * InitPresenterV8.Callback.onLog and returns the same string.
 */
package app.init.callback;

import com.quaralia.app.v820.init.InitPresenterV8;

import kotlin.jvm.functions.Function0;

public final class InitStringAction implements Function0 {
    public final String value;

    public InitStringAction(String value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        InitPresenterV8.Callback.onLog(value);
        return value;
    }
}
