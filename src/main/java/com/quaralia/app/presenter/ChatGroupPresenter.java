/*
 * Loads the user's chat groups through MyGroupRepository and keeps an unfiltered copy in all. Each
 * change to that copy or to the keyword ends in show, which splits the groups into the two kinds.
 * updateData refetches everything, while onCreateSuccess, onUpdate and onDelete edit all locally
 * and then redraw. The kinds and memberList list objects are built once and only refilled, so
 * views that hold them see the new contents.
 */
package com.quaralia.app.presenter;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.impl.IChatGroup;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.group.MyGroupRepository;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import app.home.contract.GroupRefreshView;
import lib.frame.widget.page.control.PageControl;
import service.locator.ServiceLocator;
import util.UserSession;

/**
 * The user's chat groups from the contact plugin, in two kinds: those the user manages (owns) and
 * those the user joined. A GroupRefreshView gets both kinds; the lists of the chat groups page are
 * told by event 8888. Chats open through the IM plugin that serves the user.
 */
public class ChatGroupPresenter implements IChatGroup.IPresenter {
    public final PageControl control;
    public final Object view;
    public final MyGroupRepository repository;
    /** the two kinds as heading rows, and the groups of each (the same list instances throughout) */
    public final List<Map<String, String>> kinds = new ArrayList<>();
    public final List<List<Map<String, String>>> memberList = new ArrayList<>();
    /** every group as last loaded, before a filter */
    public final List<Map<String, String>> all = new ArrayList<>();
    public String keyword = "";

    public ChatGroupPresenter(PageControl control, Object view) {
        this.control = control;
        this.view = view;
        this.repository = new MyGroupRepository(control.getContext());
        // This order fixes index 0 as the managed kind and index 1 as the joined kind, which show
        // and clickItem rely on.
        for (int title : new int[]{R.string.home_chat_groups_manage, R.string.home_chat_groups_join}) {
            Map<String, String> kind = new HashMap<>();
            kind.put("groupname", control.getContext().getString(title));
            kinds.add(kind);
            memberList.add(new ArrayList<>());
        }
    }

    @Override
    public void start() {
        updateData();
    }

    @Override
    public void updateData() {
        // The response object is not read; the groups are taken back from repository.getGroupList
        // after the fetch.
        repository.fetchGroupList("", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                all.clear();
                // A null list leaves all empty, so show empties both kinds.
                if (repository.getGroupList() != null) all.addAll(repository.getGroupList());
                show();
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                // On failure the lists keep what they last showed; only the refresh indicator
                // stops.
                if (view instanceof GroupRefreshView) ((GroupRefreshView) view).stopRefreshing();
                if (control != null) control.toast(message);
            }
        });
    }

    /** Sorts the groups that hold the keyword into their kinds and tells the views. */
    private void show() {
        String me = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
        // The lists are cleared in place rather than replaced, so references handed out by
        // getMemberList stay valid.
        for (List<Map<String, String>> kind : memberList) kind.clear();
        for (Map<String, String> g : all) {
            String name = g.get("groupname");
            // An empty keyword keeps every group; otherwise groups without a name, or whose name
            // does not contain the keyword (case-sensitive), are skipped, e.g. keyword "dev" drops
            // "Devs".
            if (!keyword.isEmpty() && (name == null || !name.contains(keyword))) continue;
            // Groups owned by the current user go to index 0; any other owner, including a missing
            // ownerguid, goes to index 1.
            memberList.get(me.equals(g.get("ownerguid")) ? 0 : 1).add(g);
        }
        if (view instanceof GroupRefreshView) {
            ((GroupRefreshView) view).stopRefreshing();
            ((GroupRefreshView) view).updateGroups(kinds, memberList);
        }
        // Posted on every redraw, even when the view is not a GroupRefreshView.
        EventBus.getDefault().post(new MessageEvent(8888));
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void clickItem(int groupPosition, int childPosition) {
        // Positions refer to the filtered lists, so they must come from what is currently
        // displayed.
        Map<String, String> group = memberList.get(groupPosition).get(childPosition);
        Map<String, String> map = new HashMap<>();
        map.put("method", "goChatting");
        map.put("sequenceid", group.get("groupguid"));
        map.put("name", group.get("groupname"));
        map.put("usertype", "2");
        // Routed to whichever IM plugin UserSession names; success needs no handling, and only
        // failures reach the user as a toast.
        PluginRouter.getInstance().callWithMap(control.getContext(), UserSession.getInstance().getImPluginName(), "provider", "openNewPage", map,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        if (control != null) control.toast(message);
                    }
                });
    }

    @Override
    public List<List<Map<String, String>>> getMemberList() {
        return memberList;
    }

    @Override
    public void filterGroupData(String keyword) {
        // A null keyword is treated as empty, which clears the filter.
        this.keyword = keyword == null ? "" : keyword;
        show();
    }

    @Override
    public void onCreateSuccess(Map<String, String> group) {
        // No check on groupguid, so a group that is already present appears twice.
        all.add(group);
        show();
    }

    @Override
    public void onUpdate(Map<String, String> group) {
        for (int i = 0; i < all.size(); i++) {
            // Every entry with the same groupguid is replaced; an unknown group leaves all
            // unchanged.
            if (all.get(i).get("groupguid").equals(group.get("groupguid"))) all.set(i, group);
        }
        show();
    }

    @Override
    public void onDelete(String groupId, String groupNameOrType) {
        all.removeIf(g -> groupId.equals(g.get("groupguid")));
        show();
    }

    @Override
    public void onGetAllGroupsDone() {
        // Reloads the whole list from the repository instead of editing it locally.
        updateData();
    }
}
