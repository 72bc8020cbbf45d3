/*
 * Shows a hint above a square PatternView as wide as the screen. PatternView collects the cells
 * touched during a drag and, on lift or cancel, hands their numbers to onPattern. onPattern
 * rejects patterns of fewer than four points locally and sends the rest to
 * FrameApiCall.checkGesturePassword. A success opens the target page named in the intent; each
 * failure counts toward the limit, and reaching it closes the check.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.FrameApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import java.util.ArrayList;
import java.util.List;

import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import io.reactivex.Observable;

/**
 * The gesture check: the user joins at least four of nine points, and the server compares the
 * pattern (the points' numbers 1-9 in drawing order) with the one kept for the user
 * (checkgesturepassword). Only a match opens the page that was waiting behind it ("target"); after
 * five wrong patterns the check closes and the user has to sign in again.
 */
public class GestureLoginActivity extends Activity {
    private static final int MIN_POINTS = 4;
    private static final int MAX_ERRORS = 5;

    private TextView hint;
    /**
     * Failed server checks so far; patterns rejected as too short are not counted.
     */
    private int errors;

    /** Checks the gesture, then opens target. */
    public static void go(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, GestureLoginActivity.class).putExtra("target", target.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText(com.quaralia.ui.R.string.gesture_default);
        root.addView(hint, new LinearLayout.LayoutParams(-1, -2));
        int side = getResources().getDisplayMetrics().widthPixels;
        root.addView(new PatternView(this), new LinearLayout.LayoutParams(side, side));
        setContentView(root);
    }

    private void onPattern(String pattern) {
        // Each point adds one digit, so the length is the point count; e.g. a three-point pattern
        // "123" stops here with a hint and no error counted.
        if (pattern.length() < MIN_POINTS) {
            hint.setText(com.quaralia.ui.R.string.create_gesture_less_error);
            return;
        }
        Observable<BaseData<JsonObject>> check = FrameApiCall.checkGesturePassword(pattern);
        // A null observable is handled as a wrong pattern and uses up one try.
        if (check == null) {
            wrongPattern();
            return;
        }
        check.compose(RxSchedulers.applySchedulersWithFlag(false)).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                openTarget();
            }

            @Override
            public void onError(int code, String errorMsg, JsonObject data) {
                wrongPattern();
            }
        });
    }

    private void wrongPattern() {
        errors++;
        // Example: with MAX_ERRORS 5, the first four wrong patterns show 4, 3, 2 and 1 tries left;
        // the fifth closes the page without opening the target.
        if (errors >= MAX_ERRORS) {
            Toast.makeText(this, com.quaralia.ui.R.string.gesture_error_relogin, Toast.LENGTH_LONG).show();
            finish();
        } else {
            hint.setText(getString(com.quaralia.ui.R.string.gesture_error, MAX_ERRORS - errors));
        }
    }

    private void openTarget() {
        String target = getIntent().getStringExtra("target");
        // Without a target extra, as when started by another caller, a match just closes this
        // page.
        if (target != null) {
            startActivity(new Intent().setClassName(this, target));
        }
        finish();
    }

    /** Nine points in a 3x3 grid; a drag joins the points it passes, the lift hands the pattern on. */
    private class PatternView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Cell indexes 0-8 in the order they were reached, each at most once.
         */
        private final List<Integer> joined = new ArrayList<>();
        /**
         * A touchX of -1 means no finger is down, so onDraw draws no trailing line.
         */
        private float touchX = -1;
        private float touchY = -1;

        PatternView(Context context) {
            super(context);
            paint.setStrokeWidth(6f);
        }

        private float centerX(int cell) {
            // Column cell % 3 sits at (2c+1)/6 of the width; e.g. cell 5 is column 2, at 5/6 of
            // the width, and row 5 / 3 = 1, at half the height.
            return getWidth() * (cell % 3 * 2 + 1) / 6f;
        }

        private float centerY(int cell) {
            return getHeight() * (cell / 3 * 2 + 1) / 6f;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch starts a new pattern, dropping the cells of the last one.
                joined.clear();
            }
            // A touch counts within a tenth of the width of a cell's centre, wider than the drawn
            // circle, which is a sixteenth.
            float radius = getWidth() / 10f;
            for (int cell = 0; cell < 9; cell++) {
                if (!joined.contains(cell) && Math.hypot(touchX - centerX(cell), touchY - centerY(cell)) < radius) {
                    joined.add(cell);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                StringBuilder pattern = new StringBuilder();
                for (int cell : joined) {
                    // Cells 0-8 become digits 1-9; e.g. the top row left to right gives "123".
                    pattern.append(cell + 1);
                }
                // The drawing is reset before onPattern, whatever the check answers.
                joined.clear();
                touchX = -1;
                onPattern(pattern.toString());
            }
            invalidate();
            // Returning true for ACTION_DOWN keeps the move and up events of the gesture coming to
            // this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = getWidth() / 16f;
            for (int cell = 0; cell < 9; cell++) {
                paint.setColor(joined.contains(cell) ? Color.BLUE : Color.LTGRAY);
                canvas.drawCircle(centerX(cell), centerY(cell), radius, paint);
            }
            paint.setColor(Color.BLUE);
            for (int i = 1; i < joined.size(); i++) {
                canvas.drawLine(centerX(joined.get(i - 1)), centerY(joined.get(i - 1)), centerX(joined.get(i)), centerY(joined.get(i)), paint);
            }
            // The trailing line runs from the last joined cell to the finger, and only while a
            // finger is down.
            if (!joined.isEmpty() && touchX >= 0) {
                int last = joined.get(joined.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
    }
}
