package ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * The top bar of a page: back button, left image, title, right buttons and a bottom line. The page's
 * PageHost puts its root first in the page, and hands out this bar both as its navigation bar and
 * as its search model.
 */
public class SearchModel implements Resettable {

    /** What the page hears from its bar: a search text, a cleared search and taps. */
    public interface Listener {
        void onNbSearch(String keyword);

        void onNbSearchClear();

        void onClick(View v);
    }

    public static final int RIGHT_COUNT = 2;

    public static class ViewHolder {
        public LinearLayout root;
        public LinearLayout nbRoot;
        public TextView nbBack;
        public ImageView navLeftImage;
        public ImageView navIcon;
        public ImageView leftImageView;
        public TextView titleView;
        public TextView tvTitle;
        public ImageView[] nbRight;
        public ImageView[] rightIcons;
        public TextView[] rightTextViews;
        public View bottomLine;
    }

    private final ViewHolder holder = new ViewHolder();

    /**
     * onBack runs on a tap of the back button or of the left image; onRight(view, index) on a tap
     * of a right image or text.
     */
    public SearchModel(Context context, View.OnClickListener onBack, RightListener onRight) {
        int height = dp(context, 48);
        holder.root = new LinearLayout(context);
        holder.root.setOrientation(LinearLayout.VERTICAL);
        holder.nbRoot = holder.root;

        // a RelativeLayout, with the title in the LinearLayout rl_title, which pages add their own title views to
        RelativeLayout bar = new RelativeLayout(context);
        holder.root.addView(bar, new LinearLayout.LayoutParams(-1, height));

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(left, aligned(RelativeLayout.ALIGN_PARENT_START));
        holder.nbBack = new TextView(context);
        holder.nbBack.setText("返回");
        holder.nbBack.setGravity(Gravity.CENTER_VERTICAL);
        holder.nbBack.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        holder.nbBack.setOnClickListener(onBack);
        left.addView(holder.nbBack, new LinearLayout.LayoutParams(-2, -1));
        holder.navLeftImage = new ImageView(context);
        holder.navLeftImage.setVisibility(View.GONE);
        holder.navLeftImage.setOnClickListener(onBack);
        left.addView(holder.navLeftImage, new LinearLayout.LayoutParams(height, height));
        holder.navIcon = holder.navLeftImage;
        holder.leftImageView = holder.navLeftImage;

        holder.titleView = new TextView(context);
        holder.titleView.setGravity(Gravity.CENTER);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        holder.titleView.setSingleLine(true);
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setId(R.id.rl_title);
        titleRow.setGravity(Gravity.CENTER);
        titleRow.addView(holder.titleView, new LinearLayout.LayoutParams(-2, -1));
        bar.addView(titleRow, aligned(RelativeLayout.CENTER_IN_PARENT));
        holder.tvTitle = holder.titleView;

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(right, aligned(RelativeLayout.ALIGN_PARENT_END));
        holder.nbRight = new ImageView[RIGHT_COUNT];
        holder.rightTextViews = new TextView[RIGHT_COUNT];
        for (int i = 0; i < RIGHT_COUNT; i++) {
            final int index = i;
            ImageView image = new ImageView(context);
            image.setVisibility(View.GONE);
            image.setOnClickListener(v -> onRight.onRight(v, index));
            right.addView(image, new LinearLayout.LayoutParams(height, height));
            holder.nbRight[i] = image;
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(dp(context, 8), 0, dp(context, 8), 0);
            text.setVisibility(View.GONE);
            text.setOnClickListener(v -> onRight.onRight(v, index));
            right.addView(text, new LinearLayout.LayoutParams(-2, -1));
            holder.rightTextViews[i] = text;
        }
        holder.rightIcons = holder.nbRight;

        holder.bottomLine = new View(context);
        holder.bottomLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        holder.root.addView(holder.bottomLine, new LinearLayout.LayoutParams(-1, 1));
    }

    public interface RightListener {
        void onRight(View v, int index);
    }

    private static RelativeLayout.LayoutParams aligned(int rule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
        params.addRule(rule);
        return params;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ViewHolder getViewHolder() {
        return holder;
    }

    public LinearLayout getRootLayout() {
        return holder.root;
    }

    /** Back to the plain bar: shown, with back button, title and bottom line, no background. */
    @Override
    public void reset() {
        show();
        holder.nbBack.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.root.setBackgroundColor(0);
    }

    public void hide() {
        holder.root.setVisibility(View.GONE);
    }

    public void show() {
        holder.root.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        holder.titleView.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        holder.nbBack.setVisibility(View.GONE);
    }

    /** Keeps the back button but drops its text. */
    public void hideLeftText() {
        holder.nbBack.setText("");
    }

    /** Shows [resId] as the left image in place of the back button; a tap still goes back. */
    public void setLeftImage(int resId) {
        holder.navLeftImage.setImageResource(resId);
        holder.navLeftImage.setVisibility(View.VISIBLE);
        holder.nbBack.setVisibility(View.GONE);
    }

    public void hideBottomLine() {
        holder.bottomLine.setVisibility(View.GONE);
    }

    public void setBackgroundColor(int color) {
        holder.root.setBackgroundColor(color);
    }

    /** Tints the back text and the left image with [color]. */
    public void setBackIconColor(int color) {
        holder.nbBack.setTextColor(color);
        holder.navLeftImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
