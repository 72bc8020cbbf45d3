/*
 * Combines two RxJava results, an init step number and its success flag, by reporting both to
 * InitPresenterV8.combineResult and emitting the step number unchanged.
 */
package app.init.callback;

import com.quaralia.app.v820.init.InitPresenterV8;

import io.reactivex.functions.BiFunction;

public final class InitResultFunction implements BiFunction {
    public static final InitResultFunction INSTANCE = new InitResultFunction();

    @Override
    public final Object apply(Object step, Object success) throws Exception {
        Integer num = (Integer) step;
        InitPresenterV8.combineResult(num, (Boolean) success);
        return num;
    }
}
