/*
 * Binds the choose-order sheet. bind casts an already built view to LinearLayout and looks up the
 * header, the cancel and clear texts, the selection container, four lists for OUs, discussion
 * groups, groups and people, the empty text, the summary text and the confirm button, each once.
 * Unlike the other bindings here, it does not implement ViewBinding and has no inflate method. The
 * caller must therefore inflate the layout first and hand its root to bind.
 */
package com.quaralia.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_choose_order_fragment.xml: the sheet listing the chosen people, OUs
 * and groups, with cancel, clear and confirm.
 */
public final class WplChooseOrderFragmentBinding {
    private final LinearLayout rootView;
    public final LinearLayout headerLayout;
    /**
     * cancelButton and clearButton are TextView fields, not Button; only confirmButton is a
     * Button.
     */
    public final TextView cancelButton;
    public final TextView checkedHintText;
    public final TextView clearButton;
    public final LinearLayout selectedContainer;
    public final RecyclerView ouRecyclerView;
    public final RecyclerView discussionGroupRecyclerView;
    public final RecyclerView groupRecyclerView;
    public final RecyclerView personRecyclerView;
    public final TextView emptyLayout;
    public final TextView summaryText;
    public final Button confirmButton;

    private WplChooseOrderFragmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // A missing id leaves the field null here without any error; nothing is checked after the
        // lookups.
        headerLayout = rootView.findViewById(R.id.header_layout);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        checkedHintText = rootView.findViewById(R.id.checked_hint_text);
        clearButton = rootView.findViewById(R.id.clear_button);
        selectedContainer = rootView.findViewById(R.id.selected_container);
        ouRecyclerView = rootView.findViewById(R.id.ou_recycler_view);
        discussionGroupRecyclerView = rootView.findViewById(R.id.discussion_group_recycler_view);
        groupRecyclerView = rootView.findViewById(R.id.group_recycler_view);
        personRecyclerView = rootView.findViewById(R.id.person_recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        summaryText = rootView.findViewById(R.id.summary_text);
        confirmButton = rootView.findViewById(R.id.confirm_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplChooseOrderFragmentBinding bind(View rootView) {
        // Throws ClassCastException when the root is not a LinearLayout.
        return new WplChooseOrderFragmentBinding((LinearLayout) rootView);
    }
}
