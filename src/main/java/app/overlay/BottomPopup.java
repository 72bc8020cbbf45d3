/*
 * Wraps PopupWindow as a full-width bottom sheet with a separate dim layer. Each show call first
 * adds the dim view to the window manager using the anchor's window token, then shows the popup
 * over it. Each dismissal removes that view, closes the popup and tells DismissListener whether a
 * key on the dim layer caused it. overlayView holds the single dim view between those two steps.
 */
package app.overlay;

import android.app.Activity;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.quaralia.app.R;

public class BottomPopup extends PopupWindow {

    public Activity activity;
    public View overlayView;
    public final WindowManager windowManager;

    public BottomPopup(Activity act, View popupView) {
        super(act);
        this.activity = act;
        // Kept for adding and removing the dim view.
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        configureWindow();
        setupContent(popupView);
    }

    private boolean onOverlayKey(View view, int keyCode, KeyEvent event) {
        // Any key event that reaches the dim layer closes the popup as a user dismissal and is
        // consumed.
        dismissWith(true);
        return true;
    }

    public interface DismissListener {
        void onDismissed(boolean byUser);
    }

    // Full-screen dimmed layer shown behind the popup
    public void addOverlay(IBinder token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = -1;
        params.height = -1;
        params.format = -3;
        params.type = 1000;
        // Uses the token of the view the popup is shown against, so the dim layer belongs to that
        // window.
        params.token = token;
        params.windowAnimations = android.R.style.Animation_Toast;
        overlayView = new View(activity);
        overlayView.setBackgroundColor(0x7F000000);
        overlayView.setFitsSystemWindows(false);
        overlayView.setOnKeyListener((v, keyCode, event) -> onOverlayKey(v, keyCode, event));
        windowManager.addView(overlayView, params);
    }

    public void configureWindow() {
        if (Build.VERSION.SDK_INT > 22) {
            setWindowLayoutType(1002);
        }
        setSoftInputMode(16);
    }

    public View setupContent(View popupView) {
        setContentView(popupView);
        setWidth(-1);
        setHeight(-2);
        setBackgroundDrawable(ContextCompat.getDrawable(this.activity, R.color.transparent));
        this.setAnimationStyle(R.style.Animations_BottomPush);
        // Focusable so the popup takes key input and the soft input mode set in configureWindow
        // applies.
        this.setFocusable(true);
        return popupView;
    }

    @Override
    public void dismiss() {
        // Sends every plain dismiss through the same cleanup, with byUser set to false.
        dismissWith(false);
    }

    private void dismissWith(boolean byUser) {
        // The dim layer is removed synchronously before the popup goes. The listener is told
        // whether a key on the dim layer closed the popup.
        removeOverlay();
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismissed(byUser);
        }
    }

    public void removeOverlay() {
        // The null check makes repeat calls harmless, and clearing the field lets a later show add
        // a new layer.
        if (overlayView != null && windowManager != null) {
            windowManager.removeViewImmediate(overlayView);
            overlayView = null;
        }
    }

    public void showAtBottom() {
        // The guard keeps a second dim view from being added while the popup is already showing.
        if (!isShowing()) {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        addOverlay(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        addOverlay(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Public and optional; when it is null, no callback is made.
     */
    public DismissListener dismissListener;
}
