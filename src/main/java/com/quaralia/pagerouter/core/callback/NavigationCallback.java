package com.quaralia.pagerouter.core.callback;

import com.quaralia.pagerouter.core.Postcard;

public interface NavigationCallback {
    /** The path was found in the tables. */
    void onFound(Postcard postcard);

    /** No route or function is registered under the path. */
    void onLost(Postcard postcard);

    /** The activity start has been issued. */
    void onArrival(Postcard postcard);
}
