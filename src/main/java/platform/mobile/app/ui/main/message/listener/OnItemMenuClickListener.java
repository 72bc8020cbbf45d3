package platform.mobile.app.ui.main.message.listener;

import android.view.View;

/**
 * A tap on a swipe-menu button of a message row: the button (its tag names the action), the
 * row's position and the menu event.
 */
public interface OnItemMenuClickListener {
    void onItemMenuClick(View view, int position, int eventCode);
}
