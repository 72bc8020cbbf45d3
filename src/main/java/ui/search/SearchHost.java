package ui.search;

import android.view.View;

/**
 * Host-side control of a search bar: icon, visibility, clicks and errors.
 */
public interface SearchHost {
    void setIcon(int iconRes);

    void hideView();

    View getView();

    void setOnClick(View.OnClickListener listener);

    void showError(int errorCode, String errorMsg);

    /** Shows [iconRes] and [message] (an empty list, say) in place of the content. */
    void showStatus(int iconRes, String message);

    void hideStatus();
}
