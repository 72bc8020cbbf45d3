package com.quaralia.app.v820.main.contact.group.my_group_management.my_common;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.quaralia.plugin.router.PluginRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.group.MyGroupRepository;
import app.contact.group.management.ContactMineGroupCommonFragment;
import app.core.callback.ResponseCallback;
import io.reactivex.subjects.BehaviorSubject;
import ui.search.PageHost;

/**
 * The user's own groups (type "personal"): lists them, and creates, renames and deletes one, each
 * change followed by a new list; the order dragged on screen is sent as the groups' guids in that
 * order. The callbacks check view, which onDestroy clears.
 */
public class ContactMineGroupCommonPresenter {
    public PageHost pageControl;
    public ContactMineGroupCommonFragment view;
    private final MyGroupRepository repository = new MyGroupRepository();

    public ContactMineGroupCommonPresenter(PageHost pageControl, ContactMineGroupCommonFragment view) {
        this.pageControl = pageControl;
        this.view = view;
    }

    public void start() {
        repository.fetchGroupList("personal", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (view != null) {
                    view.showGroupList(repository.getGroupList());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    view.toast(errorMsg);
                    view.showGroupList(null);
                }
            }
        });
    }

    public void createGroup(String groupName) {
        repository.addGroup(groupName, reloadAfter());
    }

    public void renameGroup(String groupGuid, String groupName) {
        repository.editGroup(groupGuid, groupName, reloadAfter());
    }

    public void deleteGroup(String groupGuid) {
        repository.deleteGroup(groupGuid, reloadAfter());
    }

    /** Sends the groups' guids in list order; result gets (true, "") or (false, the server's text). */
    public void updateGroupOrder(List<Map<String, String>> groupList, BehaviorSubject<Pair<Boolean, String>> result) {
        List<String> guids = new ArrayList<>();
        for (Map<String, String> group : groupList) {
            guids.add(group.get("groupguid"));
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("method", "updateMyGroupOrder");
        params.put("groupguids", TextUtils.join(",", guids));
        PluginRouter.getInstance().callByPath(repository.context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (result != null) result.onNext(new Pair<>(true, ""));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (result != null) result.onNext(new Pair<>(false, errorMsg == null ? "" : errorMsg));
            }
        });
    }

    private ResponseCallback<JsonObject> reloadAfter() {
        return new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                start();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    view.toast(errorMsg);
                }
            }
        };
    }
}
