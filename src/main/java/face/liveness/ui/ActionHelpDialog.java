/*
 * Shows a help dialog that cannot be cancelled. It pages through one animated demonstration view
 * per action type, with a row of dot indicators and a caption that follow the selected page.
 * onCreateDialog builds a page and a dot for each entry of actions, so setActions and setStartPage
 * only take effect if called before the dialog is created. The close button, the page-change
 * listener and the show listener all share currentPage. Each one stops or starts the
 * AnimationDrawable background of the page that currentPage names. Closing dismisses the dialog
 * and then notifies the HelpCloseListener given to the constructor.
 */
package face.liveness.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.junyufr.sdk.live.enums.ActionType;
import com.junyufr.sdk.live.widget.R;
import com.junyufr.sdk.live.widget.views.EyeView;
import com.junyufr.sdk.live.widget.views.MouthView;
import com.junyufr.sdk.live.widget.views.NodView;
import com.junyufr.sdk.live.widget.views.ShakeView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ActionHelpDialog extends DialogFragment {
    /**
     * Receives onHelpClosed once the close button has dismissed the dialog.
     */
    private final HelpCloseListener listener;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private TextView helpText;
    /**
     * Holds one view per entry of actions, in the same order, so a page index selects both a view
     * and its action.
     */
    private ArrayList<View> pageViews;
    /**
     * Index of the page whose animation is running. Used as an index into pageViews, actions and
     * the dot row.
     */
    private int currentPage = 0;
    private AlertDialog dialog;
    //默认展示的动作：都展示一遍
    private ActionType[] actions = new ActionType[]{
            ActionType.NOD,
            ActionType.SHAKE,
            ActionType.MOUTH,
            ActionType.EYE
    };

    public ActionHelpDialog(HelpCloseListener listener) {
        this.listener = listener;
    }

    public static ActionHelpDialog newInstance(HelpCloseListener listener) {
        return new ActionHelpDialog(listener);
    }

    /**
     * Negative pages are clamped, so -2 becomes 0.
     */
    public ActionHelpDialog setStartPage(int page) {
        this.currentPage = Math.max(0, page);
        return this;
    }

    /**
     * Replaces the default list of four. The order given here is the page order.
     */
    public ActionHelpDialog setActions(ActionType... actions) {
        this.actions = actions;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because AlertDialog.Builder.setView attaches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.jy_help_dialog, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnimationDrawable) pageViews.get(currentPage).getBackground()).stop();
                dialog.dismiss();
                // Disabling the button means a second tap cannot dismiss again or notify the
                // listener twice.
                v.setEnabled(false);
                listener.onHelpClosed();
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        dotContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        helpText = (TextView) view.findViewById(R.id.tv_help);
        pageViews = new ArrayList<>();
        //默认展示所有步骤
        for (int i = 0; i < actions.length; i++) {
            // createActionView returns null for types it does not handle, and that null would
            // become a page.
            final View pageView = createActionView(actions[i]);
            pageViews.add(pageView);

            // Only the dot matching the start page is drawn as selected. onPageSelected later
            // re-marks the selection.
            ImageView dot = new ImageView(getContext());
            if (i == currentPage) {
                dot.setImageResource(R.mipmap.jy_point_yes);
            } else {
                dot.setImageResource(R.mipmap.jy_point_not);
            }
            //控制间距的
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first dot gets no margin, so the dots are 10 pixels apart and there is no
            // leading gap.
            if (i > 0) {
                params.leftMargin = 10;
            }
            dot.setLayoutParams(params);
            dotContainer.addView(dot);
        }

        // Sets the caption for the start page, since onPageSelected only fires on later page
        // changes.
        helpText.setText(getActionText(actions[currentPage]));

        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        //轮播图监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((AnimationDrawable) pageViews.get(currentPage).getBackground()).stop();
                //把当前的索引赋值进去
                currentPage = position;
                for (int i = 0; i < dotContainer.getChildCount(); i++) {
                    ImageView imageView = (ImageView) dotContainer.getChildAt(i);
                    //判断点亮的是哪一个
                    if (i == position) {
                        imageView.setImageResource(R.mipmap.jy_point_yes);
                    } else {
                        imageView.setImageResource(R.mipmap.jy_point_not);
                    }
                }
                ((AnimationDrawable) pageViews.get(currentPage).getBackground()).start();
                helpText.setText(getActionText(actions[position]));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Without setCancelable(false), the back key could dismiss the dialog without the listener
        // being called. The close button is the only exit.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Jumps to the start page only once the dialog is shown, then starts that page's
                // animation.
                viewPager.setCurrentItem(currentPage);
                ((AnimationDrawable) pageViews.get(currentPage).getBackground()).start();
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Returns null for any type not listed, which leaves the caption empty.
     */
    private String getActionText(ActionType action) {
        switch (action) {
            case EYE:
                return "缓慢眨眼";
            case NOD:
                return "缓慢点头";
            case MOUTH:
                return "缓慢张嘴";
            case SHAKE:
                return "缓慢摇头";
            default:
                return null;
        }
    }

    /**
     * Each call creates a new view bound to the hosting activity.
     */
    public final View createActionView(ActionType action) {
        switch (action) {
            case EYE:
                return new EyeView(getActivity());
            case NOD:
                return new NodView(getActivity());
            case MOUTH:
                return new MouthView(getActivity());
            case SHAKE:
                return new ShakeView(getActivity());
            default:
                return null;
        }
    }

    /**
     * 引导页面的Adapter
     */
    public class GuidePagerAdapter extends PagerAdapter {
        /**
         * Backed by the same list as pageViews, so pages are reused rather than recreated.
         */
        public List<View> pages = null;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position rather than by the object passed in, which is the same view.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Implemented by the caller that opens the dialog, to resume whatever it paused.
     */
    public interface HelpCloseListener {
        void onHelpClosed();
    }

}
