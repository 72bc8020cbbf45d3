/*
 * Tab with two levels in one RecyclerView: adapter state 0 lists groups and state 1 lists the
 * members of one group. Tapping a group switches to state 1 and either shows its members at once
 * or asks the module presenter to load them. Back, through onBackHandled, returns to the group
 * list. Member ticks and the check-all box edit the host's chosen users. SelectionUtils then
 * recomputes each member's canSelect and selected flags, and the host is refreshed. The check-all
 * row's visibility is written to ChoosePersonActivity.checkAllVisible, which updateSelectAll reads
 * back.
 */
package app.widget.chooseperson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.adapter.ChooseBaseAdapter;
import com.quaralia.app.widget.chooseperson.adapter.ChooseGroupAdapter;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.impl.IChooseGroupModule;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.LinkedHashSet;
import java.util.List;

import app.core.main.component.factory.ComponentFactory;
import app.ui.binding.ChooseGroupBinding;
import app.widget.chooseperson.contract.ChooseGroupView;
import app.widget.chooseperson.contract.ChoosePersonPresenter;
import app.widget.chooseperson.helper.SelectionUtils;
import ui.search.PageControlAdapter;
import mobile.platform.ui.widget.recycler.OnItemClickListener;

@Route(path = "/fragment/choosegroup")
public class ChooseGroupFragment extends ChooseBaseFragment implements ChooseGroupView {

    public ChooseGroupBinding binding;

    public IChooseGroupModule.IPresenter presenter;
    public ChooseGroupAdapter adapter;

    /**
     * Built through the router so the fragment gets groupType under the key read in
     * onActivityCreated, where a missing value falls back to 1.
     */
    public static ChooseGroupFragment newInstance(int groupType) {
        return (ChooseGroupFragment)
                PageRouter.getsInstance().build("/fragment/choosegroup")
                        .withInt("choose_group_fragment_type", groupType)
                        .navigation();
    }

    @Override
    public void refreshData() {
        super.refreshData();

        ChoosePersonPresenter choosePresenter = getPresenter();
        boolean refresh = (choosePresenter != null) ? choosePresenter.shouldRefresh() : false; //是否每次都重新获取数据
        // True before initView has created the adapter, or when the adapter has no rows.
        boolean isEmpty = adapter == null || adapter.getDatas().size() == 0;
        refreshHost();
        // Only the group level (no adapter, or state 0) requests data. Example: an empty adapter
        // in state 0 requests groups and returns, while an adapter in state 1 with refresh on
        // skips the request and falls through to the member refresh below.
        if (isEmpty || (refresh && adapter != null)) {
            // 0: 群组列表
            if (adapter == null || adapter.getState() == 0) {
                presenter.requestGroupList();
                return;
            }
        }
        // 1: 群成员列表
        if (adapter != null && adapter.getState() == 1) {
            // Ticks are rebuilt from the host's current chosen set, so changes made on other tabs
            // show here.
            SelectionUtils.refreshGroupUserState(getChoosedUsers(), getUnableUsers(), adapter.getDatas(), isSelectEnabled());
            adapter.notifyDataSetChanged();
            updateSelectAll(adapter.isAllSelected());
        }
    }

    //群成员勾选监听
    public ChooseBaseAdapter.OnSelectListener createSelectListener() {
        return new ChooseBaseAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, int type, boolean value) {
                LinkedHashSet<UserBean> checkedUsers = getChoosedUsers();
                switch (type) {
                    case 1: // user
                        if (checkedUsers == null) {
                            return;
                        }
                        // position indexes the adapter data, which holds GroupUserBean rows only
                        // while members are shown.
                        GroupUserBean groupUser = (GroupUserBean) adapter.getDatas().get(position);
                        UserBean user = groupUser.convert2UserBean();
                        if (isSingleSelect()) { // 单选
                            // Without a host the tap falls through to the normal rules.
                            if (host != null) {
                                LinkedHashSet<ChatGroupBean> checkedChatGroups = getChoosedChatGroups();
                                if (checkedChatGroups != null) {
                                    // Chat groups are cleared so the single choice is this user
                                    // alone. Chosen ous are left as they are.
                                    checkedChatGroups.clear();
                                }
                                checkedUsers.clear();
                                checkedUsers.add(user);
                                host.confirmChoose();
                                return;
                            }
                        }

                        // A refused tick returns before groupUser.selected changes and without
                        // redrawing.
                        if (value && !canChooseMore()) {
                            return;
                        }
                        groupUser.selected = value;
                        if (isRadioMode()) { //是否单选模式
                            // Keeps only entries that cannot be selected, then adds this user back
                            // if ticked.
                            SelectionUtils.removeSelectable(checkedUsers);
                            if (value) {
                                checkedUsers.add(user);
                            }
                        } else {
                            if (value) {
                                checkedUsers.add(user);
                            } else {
                                checkedUsers.remove(user);
                            }
                        }

                        // Every row's flags are recomputed from the chosen set rather than kept
                        // from the assignment above, so after radio-mode removals the rows match
                        // the host's selection.
                        SelectionUtils.refreshGroupUserState(getChoosedUsers(), getUnableUsers(), adapter.getDatas(), isSelectEnabled());
                        adapter.notifyDataSetChanged();
                        updateSelectAll(adapter.isAllSelected());
                        refreshHost();
                        break;
                    default:
                        break;
                }

            }
        };
    }


    @Override
    public void showGroupList(List<GroupBean> groupList) {
        // adapter is created in initView, which runs before the presenter starts, so it is
        // non-null here.
        adapter.setData(groupList, 0);
        adapter.notifyDataSetChanged();
        if (groupList.isEmpty()) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_group_empty));
        } else {
            pageControl.getStatusPage().hideStatus();
        }
        // At group level the check-all row is hidden and its checked state is left as it was.
        updateCheckAll(false);
        // Loading is hidden 400 ms later through the base handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 400);
    }


    /**
     * Only a false value is pushed: the box is unchecked with the visibility last stored in the
     * activity. A true value leaves the box as it is, and nothing happens outside
     * ChoosePersonActivity.
     */
    public void updateSelectAll(boolean isAllSelect) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ChoosePersonActivity) {
            ChoosePersonActivity choosePersonActivity = (ChoosePersonActivity) activity;
            if (!isAllSelect) {
                setCheckAllState(choosePersonActivity.checkAllVisible, isAllSelect);
            }
        }
    }

    /**
     * Changes visibility only and keeps the current tick.
     */
    public void updateCheckAll(boolean visible) {
        setCheckAllState(visible, binding.checkAll.isChecked());
    }

    /**
     * Visibility is stored in the activity first, then applied with the checked state to this
     * tab's row.
     */
    public void setCheckAllState(boolean visible, boolean checked) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ChoosePersonActivity) {
            ChoosePersonActivity choosePersonActivity = (ChoosePersonActivity) activity;
            choosePersonActivity.checkAllVisible = visible;
        }

        if (visible) {
            binding.checkAllLayout.setVisibility(View.VISIBLE);
        } else {
            binding.checkAllLayout.setVisibility(View.GONE);
        }
        binding.checkAll.setChecked(checked);
    }

    @Override
    public void showGroupMembers(GroupBean groupBean) {
        adapter.setData(groupBean.groupUsers, 1);
        // An empty member list shows the empty status and leaves the check-all row untouched.
        if (groupBean.groupUsers.isEmpty()) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_member_empty));
        } else {
            SelectionUtils.refreshGroupUserState(getChoosedUsers(), getUnableUsers(), groupBean.groupUsers, isSelectEnabled());
            updateSelectAll(adapter.isAllSelected());

            // This local variable shadows the module presenter field. Check-all is shown in multi
            // select, hidden in radio mode, and keeps its visibility when no chooser presenter is
            // reachable.
            ChoosePersonPresenter presenter = getPresenter();
            if (presenter != null) {
                if (presenter.isRadioMode()) {
                    updateCheckAll(false);
                } else {
                    updateCheckAll(true);
                }
            }
        }
        refreshHost();
        adapter.notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 400);
    }


    @Override
    public void initView() {
        super.initView();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = (ChooseGroupAdapter) ComponentFactory.create("ChooseGroupAdapter", getContext());
        // Mode flags are read once when the adapter is built. With no chooser presenter yet, radio
        // mode is not set on it.
        adapter.setSingleSelect(isSingleSelect());
        ChoosePersonPresenter choosePresenter = getPresenter();
        if (choosePresenter != null) {
            adapter.setRadioMode(choosePresenter.isRadioMode());
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter recyclerAdapter, View view, int position) {
                // Taps do nothing here while members are shown.
                if (adapter.getState() == 0) {
                    // State becomes 1 before members arrive, so back returns to the group list
                    // even while the member request is pending.
                    adapter.setState(1);
                    GroupBean groupBean = (GroupBean) adapter.getDatas().get(position);
                    // 无需重新获取且已有成员数据时直接显示
                    if ((choosePresenter != null ? !choosePresenter.shouldRefresh() : true) && groupBean.groupUsers.size() != 0) {
                        showGroupMembers(groupBean);
                    } else {
                        presenter.requestGroupMemberList(groupBean);
                    }
                }
            }
        });
        adapter.setOnSelectListener(createSelectListener());
        binding.recyclerView.setAdapter(adapter);
        binding.checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when onClick runs, so isChecked gives the new value.
                onCheckAllChanged(binding.checkAll.isChecked());
            }
        });
        PageControlAdapter pageControlAdapter = new PageControlAdapter(pageControl, binding.statusLayout, binding.recyclerView);
        pageControl.setStatusAdapter(pageControlAdapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = ChooseGroupBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());

        // Used when there are no arguments or the key is absent.
        int groupType = 1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupType = bundle.getInt("choose_group_fragment_type", 1);
        }

        // initView needs binding and creates the adapter before the presenter starts.
        initView();
        presenter = (IChooseGroupModule.IPresenter) ComponentFactory.create("ChooseGroupModulePresenter", this, pageControl);
        presenter.setGroupType(groupType);
        presenter.start();
    }

    @Override
    public boolean handleBack() {
        return onBackHandled();
    }

    @Override
    public boolean onBackHandled() {
        // 当前显示群成员时返回群组列表
        if (adapter.getState() == 1) {
            // Redraws the group level from presenter.getGroupList() without a new request.
            showGroupList(presenter.getGroupList());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 全选时修改列表数据及已选人员
     *
     * @param checked
     */
    @Override
    public void onCheckAllChanged(boolean checked) {
        super.onCheckAllChanged(checked);
        if (adapter == null) {
            return;
        }
        if (adapter.getState() == 1) {
            // Only selectable rows whose tick differs from checked are changed. The max-count
            // check in canChooseMore is not applied here. At group level the loop is skipped and
            // only the redraw and host refresh happen.
            for (Object object : adapter.getDatas()) {
                if (object instanceof GroupUserBean) {
                    GroupUserBean user = (GroupUserBean) object;
                    if (!user.canSelect || user.selected == checked) {
                        continue;
                    }
                    user.selected = checked;
                    UserBean targetUser = user.convert2UserBean();
                    LinkedHashSet<UserBean> checkedUsers = getChoosedUsers();
                    if (checkedUsers != null) {
                        if (checked) {
                            checkedUsers.add(targetUser);
                        } else {
                            checkedUsers.remove(targetUser);
                        }
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
        refreshHost();
    }

    @Override
    public boolean isDataLoaded() {
        // Counts as loaded only while members are shown.
        return adapter != null && adapter.getState() == 1;
    }
}
