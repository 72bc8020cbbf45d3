/*
 * Turns the inflated choose-order layout into typed fields: both inflate overloads end in bind,
 * which casts the root to LinearLayout and passes it to the private constructor, where each field
 * is looked up once by id under that root. The fields are final and set at construction, so
 * callers read them directly after inflation with no further lookups.
 */
package shared.framework.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;

/**
 * View binding of layout/activity_choose_order.xml: one field for each view with an id.
 */
public final class ActivityChooseOrderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout ouLayout;
    public final LinearLayout groupLayout;
    public final LinearLayout unnamedGroupLayout;
    public final LinearLayout personLayout;
    public final View personHeader;
    public final RecyclerView ouRecyclerView;
    public final RecyclerView unnamedGroupRecyclerView;
    public final RecyclerView groupRecyclerView;
    public final RecyclerView personRecyclerView;

    private ActivityChooseOrderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the root's whole subtree; an id absent from the layout leaves its
        // field null instead of failing here.
        this.ouLayout = rootView.findViewById(R.id.ou_layout);
        this.groupLayout = rootView.findViewById(R.id.group_layout);
        this.unnamedGroupLayout = rootView.findViewById(R.id.unnamed_group_layout);
        this.personLayout = rootView.findViewById(R.id.person_layout);
        this.personHeader = rootView.findViewById(R.id.person_header);
        this.ouRecyclerView = rootView.findViewById(R.id.ou_recycler_view);
        this.unnamedGroupRecyclerView = rootView.findViewById(R.id.unnamed_group_recycler_view);
        this.groupRecyclerView = rootView.findViewById(R.id.group_recycler_view);
        this.personRecyclerView = rootView.findViewById(R.id.person_recycler_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityChooseOrderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityChooseOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets fitting layout params, and attaching is done
        // by hand next, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_choose_order, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityChooseOrderBinding bind(View view) {
        // The cast throws ClassCastException when the view is not a LinearLayout, for example the
        // root of another layout.
        return new ActivityChooseOrderBinding((LinearLayout) view);
    }
}
