/*
 * Shows the people, organization units and chat groups already picked in a chooser, lets the user
 * drag people into a new order or clear the picks, and returns the edited lists as the activity
 * result. go() opens the screen through the page router and passes the builder and three
 * LinkedHashSets as serializable extras. initData copies those sets into array lists and wraps
 * each list in an adapter. initView binds the adapters to four lists that do not scroll, and
 * updateEmptyState hides any empty section after every item click or clear. Both finish() and
 * onBackPressed() call saveResult, so leaving by either path writes the lists' current contents
 * into the result.
 */
package com.quaralia.app.widget.chooseperson.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderBaseAdapter;
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderChatGroupAdapter;
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderOuAdapter;
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrderPersonAdapter;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.core.main.component.factory.ComponentFactory;
import shared.framework.app.databinding.ActivityChooseOrderBinding;
import platform.mobile.app.main.util.PageStyleUtil;
import app.widget.chooseperson.helper.DragSortCallback;
import app.widget.chooseperson.helper.SelectionUtils;
import shared.framework.app.widget.choose.model.ChooseBuilder;
import platform.core.base.common.ui.ToastUtil;
import app.view.layout.ViewMarginKt;
import app.popup.DialogUtils;

/**
 * The route path must stay equal to the one built in go(), or navigation will not reach this
 * screen.
 */
@Route(path = "/activity/chooseorder")
public class ChooseOrderActivity extends FrmBaseActivity {
    
    /**
     * Comes from the intent or, failing that, from ChoosePersonActivity.builderHolder; initData
     * and initView both call isOuMode() on it.
     */
    public ChooseBuilder builder;
    
    public ArrayList<OUBean> ouList = new ArrayList<>();
    
    public ArrayList<UserBean> userList = new ArrayList<>();
    
    public ArrayList<ChatGroupBean> groupList = new ArrayList<>();
    
    /**
     * Chat groups whose groupid is empty are held apart from groupList, shown in their own
     * section, and merged back in saveResult.
     */
    public ArrayList<ChatGroupBean> unnamedGroupList = new ArrayList<>();
    
    public ActivityChooseOrderBinding binding;
    
    public ChooseOrderPersonAdapter personAdapter;
    
    public ChooseOrderOuAdapter ouAdapter;
    
    public ChooseOrderChatGroupAdapter unnamedGroupAdapter;
    
    public ChooseOrderChatGroupAdapter groupAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChooseOrderBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        initData();
        initView();
    }
    
    public void initData() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("builder")) {
                builder = (ChooseBuilder) intent.getSerializableExtra("builder");
            }
            else {
                // With no builder extra, the builder is taken from the holder shared with
                // ChoosePersonActivity.
                builder = ChoosePersonActivity.builderHolder.getBuilder(this);
            }
            if (intent.hasExtra("choosedUser")) {
                // The unchecked cast matches what go() sends; a LinkedHashSet keeps insertion
                // order, so the list starts in the caller's selection order.
                LinkedHashSet<UserBean> choosedUser = (LinkedHashSet<UserBean>) intent.getSerializableExtra("choosedUser");
                userList.addAll(choosedUser);
            }
            if (intent.hasExtra("choosedOu")) {
                LinkedHashSet<OUBean> choosedOu = (LinkedHashSet<OUBean>) intent.getSerializableExtra("choosedOu");
                ouList.addAll(choosedOu);
            }
            // The key spelling "choosedCHatGroup" must match go() and saveResult exactly, or the
            // groups are silently skipped.
            if (intent.hasExtra("choosedCHatGroup")) {
                LinkedHashSet<ChatGroupBean> choosedCHatGroup = (LinkedHashSet<ChatGroupBean>) intent.getSerializableExtra(
                        "choosedCHatGroup");
                // groups without a groupid are listed separately
                for (ChatGroupBean chatGroupBean : choosedCHatGroup) {
                    if (TextUtils.isEmpty(chatGroupBean.groupid)) {
                        unnamedGroupList.add(chatGroupBean);
                    }
                    else {
                        groupList.add(chatGroupBean);
                    }
                }
            }
        }
        catch (Exception e) {
            // A failure while reading extras is only logged and shown as a toast; the lists keep
            // whatever was added before it.
            e.printStackTrace();
            ToastUtil.showToast(e.getMessage());
        }
        // One listener is shared by all four adapters, so section visibility is recomputed after a
        // click in any list.
        ChooseOrderBaseAdapter.OnItemClickListener onItemClickListener = new ChooseOrderBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                updateEmptyState();
            }
        };
        // Adapters are created by name through ComponentFactory and given the activity's own list
        // objects; the drag callback, the clear action and saveResult work on those same lists.
        personAdapter = (ChooseOrderPersonAdapter) ComponentFactory.create(
                "ChooseOrderPersonAdapter", this, userList);
        personAdapter.setOnItemclickListener(onItemClickListener);
        ouAdapter = (ChooseOrderOuAdapter) ComponentFactory.create(
                "ChooseOrderOuAdapter", this, ouList);
        // Passes the builder's mode on to the unit adapter, the same flag initView uses to pick
        // the title.
        ouAdapter.setOuMode(builder.isOuMode());
        ouAdapter.setOnItemclickListener(onItemClickListener);
        unnamedGroupAdapter = (ChooseOrderChatGroupAdapter) ComponentFactory.create(
                "ChooseOrderChatGroupAdapter", this, unnamedGroupList);
        unnamedGroupAdapter.setOnItemclickListener(onItemClickListener);
        groupAdapter = (ChooseOrderChatGroupAdapter) ComponentFactory.create(
                "ChooseOrderChatGroupAdapter", this, groupList);
        groupAdapter.setOnItemclickListener(onItemClickListener);
    }
    
    /**
     * Each section is shown only when its list holds at least one item; the person section also
     * toggles its header.
     */
    public void updateEmptyState() {
        if (ouList.size() <= 0) {
            binding.ouLayout.setVisibility(View.GONE);
        }
        else {
            binding.ouLayout.setVisibility(View.VISIBLE);
        }
        if (groupList.size() <= 0) {
            binding.groupLayout.setVisibility(View.GONE);
        }
        else {
            binding.groupLayout.setVisibility(View.VISIBLE);
        }
        if (unnamedGroupList.size() <= 0) {
            binding.unnamedGroupLayout.setVisibility(View.GONE);
        }
        else {
            binding.unnamedGroupLayout.setVisibility(View.VISIBLE);
        }
        if (userList.size() <= 0) {
            binding.personLayout.setVisibility(View.GONE);
            binding.personHeader.setVisibility(View.GONE);
        }
        else {
            binding.personLayout.setVisibility(View.VISIBLE);
            binding.personHeader.setVisibility(View.VISIBLE);
        }
        // When all four lists are empty, for example right after a clear, the person section is
        // hidden and the status page shows the empty image and message.
        if (ouList.size() <= 0 && userList.size() <= 0 && groupList.size() <= 0 && unnamedGroupList.size() <= 0) {
            binding.personLayout.setVisibility(View.GONE);
            binding.personHeader.setVisibility(View.GONE);
            pageControl.getStatusPage()
                    .showEmpty(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.choose_person_empty));
        }
    }
    
    /**
     * Named groups come first and unnamed ones after, so input [A without id, B with id] comes
     * back as [B, A]. The result extras are ArrayLists, not the LinkedHashSets this screen
     * received, and the incoming intent is reused, so its builder extra goes back too.
     */
    public void saveResult() {
        ArrayList<ChatGroupBean> allGroups = new ArrayList<>(groupList);
        allGroups.addAll(unnamedGroupList);
        Intent intent = getIntent();
        intent.putExtra("choosedUser", userList);
        intent.putExtra("choosedOu", ouList);
        intent.putExtra("choosedCHatGroup", allGroups);
        setResult(Activity.RESULT_OK, intent);
    }
    
    @Override
    public void finish() {
        // Saving before super.finish() ensures the result is set before the activity closes.
        saveResult();
        super.finish();
    }
    
    public void initView() {
        if (builder.isOuMode()) {
            setTitle(getString(R.string.choose_ou_checked));
        }
        else {
            setTitle(getString(R.string.choose_person_checked));
        }
        
        // The first right-hand nav bar text becomes the clear action; its taps arrive in
        // onNbRight.
        TextView textView = pageControl.getNavBar().getViewHolder().rightTextViews[0];
        textView.setText(getString(R.string.clear));
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.login_black_2E3033));
        ViewMarginKt.setMarginDp(textView, 13, Gravity.END);
        
        // The layout manager blocks vertical scrolling, so this list does not scroll on its own;
        // the same holds for the three lists below.
        binding.ouRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        binding.ouRecyclerView.setAdapter(ouAdapter);
        
        binding.unnamedGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        binding.unnamedGroupRecyclerView.setAdapter(unnamedGroupAdapter);
        
        binding.groupRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        binding.groupRecyclerView.setAdapter(groupAdapter);
        
        binding.personRecyclerView.setHasFixedSize(true);
        binding.personRecyclerView.setNestedScrollingEnabled(false);
        binding.personRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        binding.personRecyclerView.setAdapter(personAdapter);
        // Only the person list gets drag sorting; the callback reorders userList together with
        // personAdapter.
        DragSortCallback dragSortCallback = new DragSortCallback(userList, personAdapter);
        new ItemTouchHelper(dragSortCallback).attachToRecyclerView(binding.personRecyclerView);
        // Sets the initial visibility once every adapter is attached.
        updateEmptyState();
        
        PageStyleUtil.apply(pageControl);
    }
    
    @Override
    public void onNbRight(View v, int index) {
        // Clearing is not immediate; it waits for the user to confirm in a dialog, and the
        // negative listener is null.
        super.onNbRight(v, index);
        DialogUtils.showConfirmDialog(this, getString(R.string.confirm),
                getString(R.string.choose_person_confrim_clear), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal runs on all four lists before updateEmptyState, so visibility
                        // reflects the cleared lists, and each adapter is then refreshed in full.
                        SelectionUtils.removeSelectable(userList);
                        SelectionUtils.removeSelectable(ouList);
                        SelectionUtils.removeSelectable(groupList);
                        SelectionUtils.removeSelectable(unnamedGroupList);
                        updateEmptyState();
                        personAdapter.notifyDataSetChanged();
                        ouAdapter.notifyDataSetChanged();
                        unnamedGroupAdapter.notifyDataSetChanged();
                        groupAdapter.notifyDataSetChanged();
                    }
                }, null);
    }
    
    @Override
    public void onBackPressed() {
        // Saves before super.onBackPressed() so the result is set before the activity closes.
        saveResult();
        super.onBackPressed();
    }
    
    /**
     * Launches this screen for a result under requestCode; the caller gets RESULT_OK with the
     * three lists under the same keys used here.
     */
    public static void go(Activity context, ChooseBuilder builder, LinkedHashSet<UserBean> selectUser,
            LinkedHashSet<OUBean> selectOu, LinkedHashSet<ChatGroupBean> selectChatGroup, int requestCode) {
        PageRouter.getsInstance()
                .build("/activity/chooseorder")
                .withSerializable("builder", builder)
                .withSerializable("choosedUser", selectUser)
                .withSerializable("choosedOu", selectOu)
                .withSerializable("choosedCHatGroup", selectChatGroup)
                .navigation(context, requestCode);
    }
}
