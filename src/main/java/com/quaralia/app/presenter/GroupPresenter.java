/*
 * Loads the custom groups of two tabs, tab 0 fetched as "personal" and tab 1 as "public". For a
 * tab, load fetches the group list, then loadMembers asks for the members of one group at a time,
 * each request started from the previous one's callback, so the member lists come back in group
 * order and line up with the groups by index. The tab's stored lists are replaced only once every
 * group has answered, and they are shown only if that tab is still selected. A failed member
 * request counts as an empty list, so one failure does not stop the chain, while a failed group
 * list stops refreshing and shows the server's message.
 */
package com.quaralia.app.presenter;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.app.impl.IGroup;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.group.MyGroupRepository;
import app.contact.group.management.ContactMineGroupCommonFragment;
import app.core.callback.ResponseCallback;
import app.home.contract.GroupListView;
import lib.frame.widget.page.control.PageControl;

/**
 * The custom groups page (GroupFragment): tab 0 the user's own groups, tab 1 the public groups,
 * each group a heading over its members, from the contact plugin. Groups are created and managed
 * on the group management page.
 */
public class GroupPresenter implements IGroup.IPresenter {
    public final PageControl control;
    public final GroupListView view;
    public final MyGroupRepository repository;
    public int tab;
    /** per tab: the groups and the members of each; the adapters keep these lists */
    public final List<List<Map<String, String>>> groups = new ArrayList<>();
    /**
     * Per tab, one list per group holding that group's members, in the same order as groups, so
     * index g here belongs to group g there.
     */
    public final List<List<List<Map<String, String>>>> members = new ArrayList<>();

    public GroupPresenter(PageControl control, GroupListView view) {
        this.control = control;
        this.view = view;
        this.repository = new MyGroupRepository(control.getContext());
        // Both tabs get their lists here, so groups.get(which) and members.get(which) work for tab
        // 0 or 1 even before anything has loaded.
        for (int i = 0; i < 2; i++) {
            groups.add(new ArrayList<>());
            members.add(new ArrayList<>());
        }
    }

    @Override
    public void start() {
        load(0);
    }

    @Override
    public void updateData() {
        load(tab);
    }

    @Override
    public void changeTab(int position, boolean needUpdate) {
        // The view is told the old tab and the new one, so this must run before tab is
        // overwritten.
        view.setPosition(tab, position);
        tab = position;
        if (needUpdate) {
            load(position);
        } else {
            // Without an update, the tab shows what its last load stored, which is empty if it was
            // never loaded.
            show(position);
        }
    }

    /** The groups of the tab, then the members of each, in order. */
    private void load(int which) {
        repository.fetchGroupList(which == 0 ? "personal" : "public", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The response body is unused; the fetched groups are read back from the
                // repository.
                List<Map<String, String>> found = repository.getGroupList();
                List<List<Map<String, String>>> users = new ArrayList<>();
                // The chain starts with no member lists; if no groups were found, loadMembers at
                // once stores and shows empty lists for the tab.
                loadMembers(which, found == null ? new ArrayList<>() : found, users);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                view.stopRefreshing();
                control.toast(message);
            }
        });
    }

    private void loadMembers(int which, List<Map<String, String>> found, List<List<Map<String, String>>> users) {
        // Done once every group has its member list: with 3 groups, users sizes 0, 1 and 2 request
        // groups 0, 1 and 2, and size 3 ends here.
        if (users.size() == found.size()) {
            groups.get(which).clear();
            members.get(which).clear();
            for (Map<String, String> g : found) {
                // tab 1's headings are shown by ouname
                g.put("ouname", g.get("groupname"));
                groups.get(which).add(g);
            }
            members.get(which).addAll(users);
            // The user may have switched tabs while loading; the data is then kept for later but
            // only the spinner is stopped.
            if (which == tab) show(which);
            else view.stopRefreshing();
            return;
        }
        // The next group to ask for is the one at index users.size(), the first without a member
        // list.
        repository.getGroupMembers(found.get(users.size()).get("groupguid"), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject ignored) {
                List<Map<String, String>> list = new ArrayList<>();
                if (repository.getContactData() != null && repository.getContactData().getUserlist() != null) {
                    for (Map<String, Object> u : repository.getContactData().getUserlist()) {
                        Map<String, String> user = new HashMap<>();
                        // Every value is turned into a string, and a null becomes "".
                        for (Map.Entry<String, Object> e : u.entrySet()) user.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                        list.add(user);
                    }
                }
                users.add(list);
                loadMembers(which, found, users);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                // An empty list keeps the member lists aligned with the groups.
                users.add(new ArrayList<>());
                loadMembers(which, found, users);
            }
        });
    }

    private void show(int which) {
        view.stopRefreshing();
        // Own groups and public groups are drawn by different view methods.
        if (which == 0) view.showGroups(groups.get(0), members.get(0));
        else view.showMembers(groups.get(1), members.get(1));
    }

    @Override
    public void clickItem(int groupPosition, int childPosition) {
        // A negative child position has no member behind it, so only member rows open a detail
        // page.
        if (childPosition < 0) return;
        ContactDetailActivity.go(control.getContext(), members.get(tab).get(groupPosition).get(childPosition).get("userguid"));
    }

    /**
     * A long press on a heading row opens the group management page; member rows do nothing.
     */
    @Override
    public void longClickItem(int groupPosition, int childPosition) {
        // an own group is renamed or deleted on the management page
        if (childPosition < 0) createGroup();
    }

    @Override
    public void createGroup() {
        FrmFragmentActivity.go(control.getContext(), ContactMineGroupCommonFragment.class);
    }

    @Override
    public void intentResult(int requestCode, Intent data) {
        // Any result reloads the current tab, whatever the request code or data.
        load(tab);
    }
}
