/*
 * Bottom-sheet dialog that shows and edits the selection held by the hosting ChoosePersonActivity.
 * The selection is copied into four lists (people, organisation units, groups and discussion
 * groups), and each list is passed to its own adapter and RecyclerView. Any item change reported
 * by an adapter reruns updateSelectedSummary, which rewrites the count line. initView must run its
 * four steps in order, because adapters are created before the views that hold them and the
 * summary needs the binding. Confirm merges discussion groups into groups and hands all lists back
 * to the activity. Clear asks first, then empties the lists through SelectionUtils.
 */
package com.quaralia.app.widget.chooseperson.view.fragment

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.AppContext
import framework.mobile.ui.view.popup.BaseDialogFragment
import app.popup.DialogUtils
import com.quaralia.app.databinding.WplChooseOrderFragmentBinding
import app.widget.chooseperson.helper.DragSortCallback
import app.widget.chooseperson.helper.SelectionUtils
import com.quaralia.app.R
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderBaseAdapter
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderChatGroupAdapter
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderOuAdapter
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderPersonAdapter
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean
import com.quaralia.app.widget.chooseperson.bean.OUBean
import com.quaralia.app.widget.chooseperson.bean.UserBean
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity
import java.util.LinkedList
import shared.framework.app.widget.choose.model.ChooseBuilder

open class ChooseOrderDialogFragment : BaseDialogFragment() {
    private var binding: WplChooseOrderFragmentBinding? = null

    private var chooseConfig: ChooseBuilder? = null

    var personAdapter: ChooseOrderPersonAdapter? = null
    var ouAdapter: ChooseOrderOuAdapter? = null
    var discussionGroupAdapter: ChooseOrderChatGroupAdapter? = null
    var groupAdapter: ChooseOrderChatGroupAdapter? = null

    /**
     * Filled once in initData from the activity, then given to the adapters; the person list also
     * goes to the drag-sort callback.
     */
    val selectedOus = ArrayList<OUBean>()
    val selectedUsers = ArrayList<UserBean>()
    val selectedGroups = ArrayList<ChatGroupBean>()
    val selectedDiscussionGroups = ArrayList<ChatGroupBean>()
    override fun initParams() {
        layoutRes = R.layout.wpl_choose_order_fragment
        // Dialog height is a fraction of the screen height, e.g. 2000 px * 0.88 = 1760 px.
        dialogHeight = (AppContext.application.resources.displayMetrics.heightPixels * HEIGHT_RATIO).toFloat()
    }

    override fun initView(view: View) {
        // The window may not exist yet; in that case let skips the bottom placement and animation.
        dialog?.window?.let {
            val wl = it.attributes
            wl.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            //设置显示在底部的行为
            wl.windowAnimations = R.style.bottomSheet_animation
            //设置底部行为动画
            it.attributes = wl
        }

        // initBinding attaches the adapters built here, so reversing these calls would give the
        // RecyclerViews null adapters.
        initData()
        initBinding(view)
        bindClickListeners()
        updateSelectedSummary()
    }

    open fun initData() {
        (activity as? ChoosePersonActivity)?.let {
            // initData replaces any config set earlier through setChooseConfig, falling back to
            // the activity's default when it has none.
            chooseConfig = it.chooseConfig ?: ChoosePersonActivity.defaultChooseConfig(it)

            selectedUsers.addAll(it.choosedUser)
            selectedOus.addAll(it.choosedOuBean)
            // TextUtils.isEmpty is true for both null and "", so a chat group whose groupid is
            // either one is treated as a discussion group.
            for (bean in it.choosedChatGroup) {
                // 没有 groupid 的归为讨论组
                if (TextUtils.isEmpty(bean.groupid)) {
                    selectedDiscussionGroups.add(bean)
                } else {
                    selectedGroups.add(bean)
                }
            }
        }

        // One listener is shared by all four adapters; it ignores its arguments and just recounts
        // all lists.
        val listener = ChooseOrderBaseAdapter.OnItemSelectedListener { _, _ ->
            updateSelectedSummary()
        }

        // Without a context no adapter is created, and the lists are then shown empty.
        context?.let {
            personAdapter = ChooseOrderPersonAdapter(it, selectedUsers).apply {
                onItemSelectedListener = listener
            }
            ouAdapter = ChooseOrderOuAdapter(it, selectedOus).apply {
                // With no config, OU mode defaults to off.
                setOuMode(chooseConfig?.isOuMode ?: false)
                onItemSelectedListener = listener
            }
            discussionGroupAdapter = ChooseOrderChatGroupAdapter(it, selectedDiscussionGroups).apply {
                onItemSelectedListener = listener
            }
            groupAdapter = ChooseOrderChatGroupAdapter(it, selectedGroups).apply {
                onItemSelectedListener = listener
            }
        }
    }

    open fun initBinding(view: View) {
        binding = WplChooseOrderFragmentBinding.bind(view).apply {
            headerLayout.visibility = View.VISIBLE
            // A null config gives the person hint, the same as OU mode off.
            if (chooseConfig?.isOuMode == true) {
                checkedHintText.text = getString(R.string.choose_ou_checked)
            } else {
                checkedHintText.text = getString(R.string.choose_person_checked)
            }

            // Each of these lists has vertical scrolling turned off in its layout manager, so the
            // list never scrolls by itself.
            ouRecyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            ouRecyclerView.adapter = ouAdapter

            discussionGroupRecyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            discussionGroupRecyclerView.adapter = discussionGroupAdapter

            groupRecyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            groupRecyclerView.adapter = groupAdapter


            // The person list also has nested scrolling disabled and keeps a fixed size.
            personRecyclerView.setHasFixedSize(true)
            personRecyclerView.isNestedScrollingEnabled = false
            personRecyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            personRecyclerView.adapter = personAdapter
            // 人员列表支持拖动排序
            val itemTouchHelper = ItemTouchHelper(DragSortCallback(selectedUsers, personAdapter))
            itemTouchHelper.attachToRecyclerView(personRecyclerView)
        }
    }

    open fun bindClickListeners() {
        binding?.apply {
            // All three buttons share onClick, which tells them apart by comparing the clicked
            // view with the binding's fields.
            cancelButton.setOnClickListener(this@ChooseOrderDialogFragment::onClick)
            confirmButton.setOnClickListener(this@ChooseOrderDialogFragment::onClick)
            clearButton.setOnClickListener(this@ChooseOrderDialogFragment::onClick)
        }
    }

    @SuppressLint("SetTextI18n")
    open fun updateSelectedSummary() {
        // When nothing is selected, the empty layout replaces the selection container and no
        // summary text is built.
        if (selectedOus.size <= 0 && selectedUsers.size <= 0 && selectedGroups.size <= 0 && selectedDiscussionGroups.size <= 0) {
            binding?.apply {
                selectedContainer.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            }
            return
        }

        binding?.emptyLayout?.visibility = View.GONE

        // Parts are added in a fixed order (people, units, groups, discussion groups) and only for
        // non-empty lists. For example, 3 users and 1 unit give "3" + person label and "1" + unit
        // label, joined by a comma.
        val list = LinkedList<String>()
        if (selectedUsers.size > 0) {
            list.add(selectedUsers.size.toString() + getString(R.string.wpl_choose_preson_bottom_selected_person))
        }
        if (selectedOus.size > 0) {
            list.add(selectedOus.size.toString() + getString(R.string.wpl_choose_preson_bottom_selected_dept))
        }
        if (selectedGroups.size > 0) {
            list.add(selectedGroups.size.toString() + getString(R.string.wpl_choose_preson_bottom_selected_group))
        }
        if (selectedDiscussionGroups.size > 0) {
            list.add(
                selectedDiscussionGroups.size.toString() + getString(R.string.wpl_choose_preson_bottom_selected_discussion_group)
            )
        }

        val result = list.joinToString(",")
        binding?.summaryText?.text = getString(R.string.wpl_choose_preson_bottom_selected) + result
    }

    open fun onClick(view: View) {
        // If the binding is null, every branch value is null and no click matches, so nothing
        // happens.
        when (view) {
            binding?.cancelButton -> {
                dismiss()
            }

            binding?.confirmButton -> {
                // The selection is handed back before the dialog closes.
                submitSelection()
                dismiss()
            }

            binding?.clearButton -> {
                // Nothing is cleared unless the user confirms; the negative action is null.
                DialogUtils.showConfirmDialog(
                    activity,
                    getString(R.string.confirm),
                    getString(R.string.choose_person_confrim_clear),
                    true,
                    { _, _ ->
                        SelectionUtils.removeSelectable(selectedUsers)
                        SelectionUtils.removeSelectable(selectedOus)
                        SelectionUtils.removeSelectable(selectedGroups)
                        SelectionUtils.removeSelectable(selectedDiscussionGroups)
                        // The summary is rewritten first, then each adapter is told to redraw from
                        // its list.
                        updateSelectedSummary()
                        personAdapter?.notifyDataSetChanged()
                        ouAdapter?.notifyDataSetChanged()
                        discussionGroupAdapter?.notifyDataSetChanged()
                        groupAdapter?.notifyDataSetChanged()
                    }, null
                )
            }

            else -> {}
        }
    }

    /**
     * Changing the config after initData has no effect on adapters or hint text already set up.
     */
    fun getChooseConfig(): ChooseBuilder? {
        return chooseConfig
    }

    fun setChooseConfig(chooseConfig: ChooseBuilder?) {
        this.chooseConfig = chooseConfig
    }

    open fun submitSelection() {
        // Discussion groups are appended to selectedGroups in place, so the activity receives both
        // kinds in one list.
        selectedGroups.addAll(selectedDiscussionGroups)
        (activity as? ChoosePersonActivity)?.returnSelection(selectedOus, selectedUsers, selectedGroups)
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java; initParams reads it, so a change
         * only affects dialogs set up afterwards.
         */
        @JvmField
        var HEIGHT_RATIO = 0.88
    }
}
