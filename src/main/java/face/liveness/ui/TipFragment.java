/*
 * Shows the tip screen before detection: an instruction with part of its text in red and a start
 * button that reports a single tap to an OnStartClickListener. The listener comes from the
 * constructor. If none was given, onAttach looks for one in the parent fragment and then in the
 * host context.
 */
package face.liveness.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.junyufr.sdk.live.widget.R;

@SuppressLint("ValidFragment")
public class TipFragment extends Fragment {
    private OnStartClickListener listener;

    /**
     * Lets the fragment be created without a listener, which onAttach then resolves.
     */
    public TipFragment() {
    }

    public TipFragment(OnStartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given to the constructor is never replaced. The parent fragment takes
        // precedence over the activity.
        if (listener == null) {
            if (getParentFragment() instanceof OnStartClickListener) {
                listener = (OnStartClickListener) getParentFragment();
            } else if (context instanceof OnStartClickListener) {
                listener = (OnStartClickListener) context;
            }
        }
    }

    public static TipFragment newInstance(OnStartClickListener listener) {
        return new TipFragment(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.jy_tip_fragment, null);
        TextView tipText = (TextView) inflate.findViewById(R.id.txt_tip);
        SpannableString spanStr = new SpannableString("请摘掉眼镜，按提示操作");
        // Start 1 and end 5 are exclusive at the end, so characters 1 to 4 are coloured red and
        // the first character is not.
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spanStr);
        inflate.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so later taps cannot start detection again.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onStartClicked();
                }
            }
        });
        return inflate;
    }

    public interface OnStartClickListener {
        void onStartClicked();
    }
}
