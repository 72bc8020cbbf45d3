package app.init.callback;

import com.quaralia.app.v820.init.InitPresenterV8;

import m.a.b0.b;

public final class InitResultFunction implements b {
    public static final InitResultFunction INSTANCE = new InitResultFunction();

    @Override
    public final Object a(Object obj, Object obj2) throws Exception {
        Integer num = (Integer) obj;
        // Both values are combined for the side effect, and only the Integer is passed on.
        InitPresenterV8.combineResult(num, (Boolean) obj2);
        return num;
    }
}
