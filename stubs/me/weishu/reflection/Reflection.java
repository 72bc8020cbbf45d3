// Stand-in for FreeReflection (me.weishu:free_reflection), which no registry here serves: lifts the
// hidden-API restriction; the Robolectric host has none, so there is nothing to lift.
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    /** 0 when hidden APIs are reachable. */
    public static int unseal(Context context) {
        return 0;
    }
}
