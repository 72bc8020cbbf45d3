// Stand-in for AndroidX viewbinding: what every generated view binding is, a holder of its root.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
