/*
 * Binds the wpl_person_work_detail_fragment layout: a FrameLayout root containing a watermark
 * FrameLayout, a turn-over icon, a RecyclerView for work details, two duty texts and a
 * work-content view. Creation goes through inflate, which inflates unattached, optionally adds the
 * view to a parent and calls bind. bind fails with a NullPointerException naming the first of the
 * six child ids it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;

public final class PersonWorkDetailFragmentBinding implements ViewBinding {

    public final FrameLayout root;

    public final FrameLayout watermarkLayout;

    public final ImageView turnOverIcon;

    public final RecyclerView workDetailList;

    public final TextView workDutyText;

    public final TextView workDutyContentText;

    public final View workContentView;

    public PersonWorkDetailFragmentBinding(FrameLayout rootView, FrameLayout watermarkLayout, ImageView turnOverIcon, RecyclerView workDetailList, TextView workDutyText, TextView workDutyContentText, View workContentView) {
        this.root = rootView;
        this.watermarkLayout = watermarkLayout;
        this.turnOverIcon = turnOverIcon;
        this.workDetailList = workDetailList;
        this.workDutyText = workDutyText;
        this.workDutyContentText = workDutyContentText;
        this.workContentView = workContentView;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Six lookups run from fl_watermark to view_work_content, and each one runs only when all
     * earlier ones succeeded. findViewById searches the whole subtree of rootView, so the views
     * may be nested at any depth. For example, if rv_work_detail is missing, id holds that id at
     * the break and the message names it.
     */
    public static PersonWorkDetailFragmentBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fl_watermark;
            FrameLayout watermarkLayout = rootView.findViewById(id);
            if (watermarkLayout != null) {
                id = R.id.iv_turn_over_icon;
                ImageView turnOverIcon = rootView.findViewById(id);
                if (turnOverIcon != null) {
                    id = R.id.rv_work_detail;
                    RecyclerView workDetailList = rootView.findViewById(id);
                    if (workDetailList != null) {
                        id = R.id.tv_work_duty;
                        TextView workDutyText = rootView.findViewById(id);
                        if (workDutyText != null) {
                            id = R.id.tv_work_duty_content;
                            TextView workDutyContentText = rootView.findViewById(id);
                            if (workDutyContentText != null) {
                                id = R.id.view_work_content;
                                View workContentView = rootView.findViewById(id);
                                if (workContentView != null) {
                                    // rootView is cast to FrameLayout, so a layout whose root is
                                    // another type throws ClassCastException here.
                                    return new PersonWorkDetailFragmentBinding((FrameLayout) rootView, watermarkLayout,
                                            turnOverIcon, workDetailList, workDutyText, workDutyContentText, workContentView);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * parent may be null only when attachToParent is false; otherwise addView is called on it.
     */
    public static PersonWorkDetailFragmentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false so the returned object is the new root
        // view. With true, the inflater would return parent instead and bind would search the
        // wrong tree.
        View root = inflater.inflate(R.layout.wpl_person_work_detail_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
