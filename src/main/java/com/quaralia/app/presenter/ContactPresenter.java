package com.quaralia.app.presenter;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.quaralia.app.impl.IContact;
import com.quaralia.app.v820.main.contact.bean.OrganizationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.organization.OrganizationDataSource;
import app.contact.organization.OrganizationRemoteDataSource;
import app.core.callback.ResponseCallback;
import app.home.contract.ListDisplayView;
import lib.frame.widget.page.control.PageControl;

/**
 * The organisation contacts page (ContactFragment): the path of departments entered so far and the
 * departments and people of the last one, from the server, or from the copy kept of it when the
 * server cannot answer. The page's arguments give the type and the department to start in.
 */
public class ContactPresenter implements IContact.IPresenter {
    public final PageControl control;
    public final ListDisplayView view;
    public final OrganizationDataSource source = new OrganizationRemoteDataSource();
    /** The departments entered, from the top; each map holds ouguid and ouname. */
    public final List<Map<String, String>> path = new ArrayList<>();
    public final List<Map<String, String>> items = new ArrayList<>();
    public int type;

    public ContactPresenter(PageControl control, ListDisplayView view) {
        this.control = control;
        this.view = view;
    }

    @Override
    public void start() {
        Bundle args = control.getFragment() == null ? null : control.getFragment().getArguments();
        type = args == null ? 0 : args.getInt("type", 0);
        path.clear();
        path.add(ou(args == null ? "" : args.getString("ouguid", ""), args == null ? "" : args.getString("ouname", "")));
        load();
    }

    private static Map<String, String> ou(String guid, String name) {
        Map<String, String> ou = new HashMap<>();
        ou.put("ouguid", guid == null ? "" : guid);
        ou.put("ouname", name == null ? "" : name);
        return ou;
    }

    /** Loads the departments and people of the last department of the path. */
    private void load() {
        source.setOuGuidAndDimensionGuid(path.get(path.size() - 1).get("ouguid"), "");
        source.loadOrganizations(new ResponseCallback<OrganizationBean>() {
            @Override
            public void onResponse(OrganizationBean page) {
                show(page);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                // offline: the page as the server gave it last time
                source.loadOrganizations(new ResponseCallback<OrganizationBean>() {
                    @Override
                    public void onResponse(OrganizationBean page) {
                        show(page);
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        view.stopRefreshing();
                        control.toast(message);
                    }
                }, 0);
            }
        }, 1);
    }

    private void show(OrganizationBean page) {
        items.clear();
        if (page.getOulist() != null) {
            for (OrganizationBean.OulistBean o : page.getOulist()) items.add(ou(o.ouguid, o.ouname));
        }
        if (page.getUserlist() != null) {
            for (OrganizationBean.UserlistBean u : page.getUserlist()) {
                Map<String, String> user = new HashMap<>();
                user.put("userguid", u.userguid);
                user.put("displayname", u.displayname);
                user.put("title", u.title);
                user.put("photourl", u.photourl);
                items.add(user);
            }
        }
        view.stopRefreshing();
        view.showLists(path, items);
    }

    @Override
    public void updateData() {
        load();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void locate2OU(Map<String, String> ou) {
        // a department of the path: back to it; else one level down
        int at = path.indexOf(ou);
        if (at >= 0) {
            path.subList(at + 1, path.size()).clear();
        } else {
            path.add(ou(ou.get("ouguid"), ou.get("ouname")));
        }
        load();
    }

    @Override
    public boolean locate2ParentOU() {
        if (path.size() < 2) return false;
        path.remove(path.size() - 1);
        load();
        return true;
    }

    @Override
    public void refreshMyOu() {
        load();
    }

    @Override
    public void updateRecent() {
    }

    @Override
    public void longClickRecentContact(int position) {
    }
}
