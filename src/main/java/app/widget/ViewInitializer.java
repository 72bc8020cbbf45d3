package app.widget;

import android.view.View;

/**
 * Readies an optional part of a page (a header with its actions) that its layout starts hidden.
 */
public final class ViewInitializer {

    private ViewInitializer() {
    }

    public static void init(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
