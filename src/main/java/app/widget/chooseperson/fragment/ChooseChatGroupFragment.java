/*
 * Tab that lists chat groups in an expandable list and edits the host's set of chosen chat groups.
 * The presenter built in onActivityCreated supplies data to updateGroups. On its first call
 * updateGroups creates the adapter, links it to the host's selection and expands every group; on
 * later calls it only refreshes the adapter. Event bus messages, registered in onActivityCreated
 * and unregistered in onDestroyView, forward deletes, creations, updates and the all-groups-done
 * action to the presenter. Taps go through createItemListener, which applies the single, radio or
 * multi select rules and then refreshes the host.
 */
package app.widget.chooseperson.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.quaralia.app.R;
import com.quaralia.app.impl.IChatGroup;
import com.quaralia.app.widget.chooseperson.adapter.ChooseChatGroupAdapter;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.pagerouter.annotation.Route;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.core.main.component.factory.ComponentFactory;
import app.home.contract.GroupRefreshView;
import app.ui.binding.FragmentChooseChatGroupBinding;
import app.widget.chooseperson.helper.SelectionUtils;
import app.event.MessageEvent;
import ui.search.PageControlAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/fragment/choosechatgroup")
public class ChooseChatGroupFragment extends ChooseBaseFragment implements GroupRefreshView {
    public FragmentChooseChatGroupBinding binding;
    /**
     * Created in onActivityCreated after initView, so filterGroups, handleBack and the event
     * handler need that to have run.
     */
    public IChatGroup.IPresenter presenter;
    public ChooseChatGroupAdapter adapter;

    @Override
    public void refreshData() {
        super.refreshData();
        setTitle(R.string.choose_person_tab_group);
        // The adapter exists only after the first updateGroups. Before that only the title is set
        // and the host is not refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            refreshHost();
        }
    }

    /**
     * 更新群组列表
     *
     * @param mapList
     * @param childMapList
     */
    @Override
    public void updateGroups(List<Map<String, String>> mapList, List<List<Map<String, String>>> childMapList) {
        if (adapter == null) {
            // The adapter gets the host's chosen set and the mode flags read once here. Nothing
            // later in this class changes its mode.
            adapter = (ChooseChatGroupAdapter) ComponentFactory.create("ChooseChatGroupAdapter", getContext(), mapList, childMapList);
            adapter.setChoosedChatGroups(getChoosedChatGroups());
            adapter.setSingleSelect(isSingleSelect());
            adapter.setRadioMode(isRadioMode());
            adapter.setOnGroupSelectListener(createItemListener());
            if (binding.groupList != null) {
                binding.groupList.setAdapter(adapter);
            }
            // Every top-level group starts expanded, but only when the adapter is first built.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                binding.groupList.expandGroup(i);
            }
        } else {
            // The adapter is set again only if the list holds a different one. It then redraws the
            // data it already has, because mapList and childMapList are not passed in on this
            // path.
            if (binding.groupList.getExpandableListAdapter() != adapter) {
                binding.groupList.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Single select replaces every chosen user and group with this one and confirms at once. Radio
     * mode keeps only this group plus entries that cannot be selected. Otherwise the group is
     * added, while fewer than the most allowed are chosen, or removed.
     */
    public ChooseChatGroupAdapter.OnGroupSelectListener createItemListener() {
        return new ChooseChatGroupAdapter.OnGroupSelectListener() {
            @Override
            public void onGroupSelected(ChatGroupBean groupBean, Map<String, String> map, boolean selected) {
                LinkedHashSet<ChatGroupBean> chatGroupBeans = getChoosedChatGroups();
                // Single select needs a host. Without one the tap falls through to the radio or
                // multi rules below.
                if (isSingleSelect()) {
                    if (host != null) {
                        LinkedHashSet<UserBean> users = getChoosedUsers();
                        if (users != null) {
                            // Chosen users are cleared too, so the single choice covers both tabs.
                            // confirmChoose runs only when the chat group set exists.
                            users.clear();
                        }
                        if (chatGroupBeans != null) {
                            chatGroupBeans.clear();
                            chatGroupBeans.add(groupBean);
                            host.confirmChoose();
                        }
                        return;
                    }
                }

                // Outside radio mode a tick past the caller's maximum is refused, as on the other tabs.
                if (selected && !isRadioMode() && !canChooseMore()) {
                    // groupBean.selected has not changed yet, so the redraw shows the row's old
                    // tick again.
                    adapter.notifyDataSetChanged();
                    return;
                }
                // The flag is set before the set changes, so the redraw below shows it.
                groupBean.selected = selected;
                if (isRadioMode()) {
                    if (chatGroupBeans != null) {
                        // removeSelectable drops and unticks each chosen entry whose canSelect is
                        // true and keeps the rest. This group is then added back only when ticked,
                        // so an untick leaves no selectable group chosen.
                        SelectionUtils.removeSelectable(chatGroupBeans);
                        if (selected) {
                            chatGroupBeans.add(groupBean);
                        }
                    }
                } else {
                    if (chatGroupBeans != null) {
                        if (selected) {
                            chatGroupBeans.add(groupBean);
                        } else {
                            chatGroupBeans.remove(groupBean);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                refreshHost();
            }
        };
    }

    public void filterGroups(String s) {
        // Empty text reloads the full data through updateData instead of filtering. A null s does
        // not equal "" and goes to filterGroupData.
        if (!TextUtils.equals(s, "")) {
            presenter.filterGroupData(s);
        } else {
            presenter.updateData();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Links pageControl's status display to statusLayout and groupList.
        PageControlAdapter pageControlAdapter = new PageControlAdapter(pageControl, binding.statusLayout, binding.groupList);
        pageControl.setStatusAdapter(pageControlAdapter);
    }

    @Override
    public void stopRefreshing() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // binding stays null until this runs, and initView reads it, so initView must come after
        // this.
        binding = FragmentChooseChatGroupBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // The presenter is created after initView, so binding and the status adapter exist before
        // start().
        presenter = (IChatGroup.IPresenter) ComponentFactory.create("ChatGroupPresenter", pageControl, this);
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        switch (messageEvent.type) {
            case 8194:
            case 8195: {
                // These two codes need an 'id' entry. 'type' is optional and defaults to an empty
                // string.
                String groupID = messageEvent.data.get("id").toString();
                String type = "";
                if (messageEvent.data.containsKey("type")) {
                    type = messageEvent.data.get("type").toString();
                }
                presenter.onDelete(groupID, type);
                break;
            }
            case 8197:
            case 8198: {
                // The instanceof check skips events whose 'info' is missing or not a map. The cast
                // after it is unchecked.
                if (messageEvent.data.get("info") instanceof Map) {
                    Map<String, String> groupMap = (Map<String, String>) messageEvent.data.get("info");
                    presenter.onCreateSuccess(groupMap);
                }
                break;
            }
            case 8196: {
                if (messageEvent.data.get("info") instanceof Map) {
                    Map<String, String> groupMap = (Map<String, String>) messageEvent.data.get("info");
                    presenter.onUpdate(groupMap);
                }
                break;
            }
            case 8448: {
                String action = "";
                if (messageEvent.data.get("action") != null) {
                    action = messageEvent.data.get("action").toString();
                }
                // Any other action under this code is ignored.
                if ("com.qim.im.getAllGroupsDone".equals(action)) {
                    presenter.onGetAllGroupsDone();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean handleBack() {
        // Reloads through updateData, the same call filterGroups uses for empty text, and still
        // returns the base value false.
        presenter.updateData();
        return super.handleBack();
    }
}
