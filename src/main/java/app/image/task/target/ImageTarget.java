package app.image.task.target;

import android.view.View;

/**
 * The view an image load shows its result in.
 */
public interface ImageTarget {
    View getTargetView();
}
