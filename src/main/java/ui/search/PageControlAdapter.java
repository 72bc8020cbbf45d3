package ui.search;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The status part of a list page: in place of the list it shows an icon and a message (an error
 * or "nothing here"), and hides them again once the list has content. A tap on the status view
 * runs the listener given to {@link #setOnClick}, e.g. a retry.
 */
public class PageControlAdapter implements SearchHost {

    private final FrameLayout container;
    private final View contentView;
    private final LinearLayout statusView;
    private final ImageView iconView;
    private final TextView messageView;
    private int iconRes;

    public PageControlAdapter(PageHost host, FrameLayout container, View contentView) {
        this.container = container;
        this.contentView = contentView;
        statusView = new LinearLayout(container.getContext());
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        iconView = new ImageView(container.getContext());
        messageView = new TextView(container.getContext());
        messageView.setGravity(Gravity.CENTER);
        statusView.addView(iconView);
        statusView.addView(messageView);
        statusView.setVisibility(View.GONE);
        container.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        iconView.setImageResource(iconRes);
    }

    /** Shows [message] with the current icon in place of the content. */
    @Override
    public void showError(int errorCode, String errorMsg) {
        show(iconRes, errorMsg);
    }

    /** Shows the "nothing here" state: [icon] and [message] in place of the content. */
    public void showEmpty(int icon, String message) {
        show(icon, message);
    }

    @Override
    public void showStatus(int iconRes, String message) {
        show(iconRes, message);
    }

    @Override
    public void hideStatus() {
        hideView();
    }

    private void show(int icon, String message) {
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        messageView.setText(message);
        container.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideView() {
        statusView.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return statusView;
    }

    @Override
    public void setOnClick(View.OnClickListener listener) {
        statusView.setOnClickListener(listener);
    }
}
