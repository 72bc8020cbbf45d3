/*
 * Lists one kind of custom group for the group tab, and loads a group's members when it is tapped.
 * groupType is read on each requestGroupList, so setGroupType must come before start or before a
 * reload to take effect. groupList is refilled in place and handed to the view after both success
 * and failure. Members are written into the GroupBean that is passed in, and the same object is
 * returned through showGroupMembers.
 */
package com.quaralia.app.presenter;

import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;
import com.quaralia.app.widget.chooseperson.impl.IChooseGroupModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contact.group.MyGroupRepository;
import app.core.callback.ResponseCallback;
import app.widget.chooseperson.contract.ChooseGroupView;
import app.widget.chooseperson.fragment.ChooseBaseFragment;
import lib.frame.widget.page.control.PageControl;

/**
 * The group tab of choosing people (ChooseGroupFragment): the custom groups from the contact plugin
 * (type 1 the user's own, any other the public ones, as on the groups page), then the members of
 * the group that is tapped.
 */
public class ChooseGroupModulePresenter implements IChooseGroupModule.IPresenter {
    public final ChooseGroupView view;
    public final PageControl control;
    public final MyGroupRepository repository;
    public final List<GroupBean> groupList = new ArrayList<>();
    /**
     * Defaults to 1, the user's own groups.
     */
    public int groupType = 1;

    public ChooseGroupModulePresenter(ChooseGroupView view, PageControl control) {
        this.view = view;
        this.control = control;
        this.repository = new MyGroupRepository(control.getContext());
    }

    @Override
    public void start() {
        requestGroupList();
    }

    @Override
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public boolean isRadioMode() {
        // False whenever the view is not a ChooseBaseFragment.
        return view instanceof ChooseBaseFragment && ((ChooseBaseFragment) view).isRadioMode();
    }

    @Override
    public void requestGroupList() {
        // Only 1 selects "personal"; any other value, e.g. 2, selects "public".
        repository.fetchGroupList(groupType == 1 ? "personal" : "public", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                groupList.clear();
                List<Map<String, String>> found = repository.getGroupList();
                // A null list is read as empty, so the view gets an empty list.
                for (Map<String, String> g : found == null ? new ArrayList<Map<String, String>>() : found) {
                    GroupBean group = new GroupBean();
                    group.groupguid = g.get("groupguid");
                    group.groupname = g.get("groupname");
                    // Members start empty and are filled only by requestGroupMemberList.
                    group.groupUsers = new ArrayList<>();
                    groupList.add(group);
                }
                view.showGroupList(groupList);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                control.toast(message);
                // On failure the view gets the previous list unchanged.
                view.showGroupList(groupList);
            }
        });
    }

    @Override
    public List<GroupBean> getGroupList() {
        return groupList;
    }

    @Override
    public void requestGroupMemberList(GroupBean group) {
        repository.getGroupMembers(group.groupguid, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject ignored) {
                // A new list replaces any earlier members, even when no contact data comes back.
                group.groupUsers = new ArrayList<>();
                if (repository.getContactData() != null && repository.getContactData().getUserlist() != null) {
                    for (Map<String, Object> u : repository.getContactData().getUserlist()) {
                        GroupUserBean user = new GroupUserBean();
                        // The member's userguid is stored as objectguid.
                        user.objectguid = text(u.get("userguid"));
                        user.sequenceid = text(u.get("sequenceid"));
                        user.displayname = text(u.get("displayname"));
                        user.photourl = text(u.get("photourl"));
                        group.groupUsers.add(user);
                    }
                }
                view.showGroupMembers(group);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                control.toast(message);
                // On failure the group keeps whatever members it already had.
                view.showGroupMembers(group);
            }
        });
    }

    private static String text(Object value) {
        // Null becomes an empty string; other values go through String.valueOf, e.g. the number 5
        // becomes "5".
        return value == null ? "" : String.valueOf(value);
    }
}
