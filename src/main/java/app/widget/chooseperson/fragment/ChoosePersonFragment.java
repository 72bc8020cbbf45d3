package app.widget.chooseperson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quaralia.app.v820.main.contact.bean.OrganizationBean;
import com.quaralia.app.widget.chooseperson.adapter.ChooseOrgAdapter;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.Selectable;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.pagerouter.annotation.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.contact.organization.OrganizationRemoteDataSource;
import app.core.callback.ResponseCallback;
import app.ui.binding.ChooseGroupBinding;
import app.widget.chooseperson.helper.SelectionUtils;
import mobile.platform.ui.widget.recycler.OnItemClickListener;
import ui.search.PageControlAdapter;

/**
 * The chooser's people tab (route /fragment/chooseperson): the departments and people of one level
 * of the organisation, from the contact plugin, from the top down; a tap on a department opens its
 * level, back goes up again. A tick adds a person (in ou mode a department) to the host's chosen
 * sets. The host's chosen sets, its presenter and the tab behaviour come from ChooseBaseFragment.
 */
@Route(path = "/fragment/chooseperson")
public class ChoosePersonFragment extends ChooseBaseFragment {
    public ChooseGroupBinding binding;
    public ChooseOrgAdapter adapter;
    public final OrganizationRemoteDataSource source = new OrganizationRemoteDataSource();
    /** the levels opened, from the top (ouguid "") */
    public final List<OUBean> path = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = ChooseGroupBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        initView();
        OUBean top = new OUBean();
        top.ouguid = "";
        open(top);
    }

    @Override
    public void initView() {
        super.initView();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ChooseOrgAdapter(getContext());
        adapter.ouMode = isOuMode();
        adapter.setSingleSelect(isSingleSelect());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter recyclerAdapter, View view, int position) {
                Object item = adapter.getDatas().get(position);
                if (item instanceof OUBean) {
                    open((OUBean) item);
                }
            }
        });
        adapter.setOnSelectListener((position, type, value) -> choose((Selectable) adapter.getDatas().get(position), value));
        binding.recyclerView.setAdapter(adapter);
        pageControl.setStatusAdapter(new PageControlAdapter(pageControl, binding.statusLayout, binding.recyclerView));
    }

    /** loads the departments and people of ou (as the contact pages ask for them) and shows them */
    public void open(OUBean ou) {
        source.setOuGuidAndDimensionGuid(ou.ouguid, "");
        source.loadOrganizations(new ResponseCallback<OrganizationBean>() {
            @Override
            public void onResponse(OrganizationBean page) {
                ou.oulist = new ArrayList<>();
                ou.userlist = new ArrayList<>();
                if (page.getOulist() != null) {
                    for (OrganizationBean.OulistBean o : page.getOulist()) {
                        OUBean child = new OUBean();
                        child.ouguid = o.ouguid;
                        child.ouname = o.ouname;
                        ou.oulist.add(child);
                    }
                }
                if (page.getUserlist() != null) {
                    for (OrganizationBean.UserlistBean u : page.getUserlist()) {
                        UserBean user = new UserBean();
                        user.userguid = u.userguid;
                        user.sequenceid = u.sequenceid;
                        user.displayname = u.displayname;
                        user.photourl = u.photourl;
                        ou.userlist.add(user);
                    }
                }
                path.add(ou);
                refreshData();
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                toast(message);
            }
        }, 1);
    }

    /** shows the last level opened, ticked as the host's chosen sets are */
    @Override
    public void refreshData() {
        if (adapter == null || path.isEmpty()) {
            return;
        }
        OUBean level = path.get(path.size() - 1);
        SelectionUtils.refreshOuUserState(getChoosedOuBeans(), getChoosedUsers(), getUnableUsers(), level, isSelectEnabled());
        List<Object> rows = new ArrayList<>(level.oulist);
        rows.addAll(level.userlist);
        adapter.setData(rows, 0);
        adapter.notifyDataSetChanged();
        refreshHost();
    }

    /**
     * Single select replaces every choice with this one and confirms at once; otherwise the person
     * (or department) is added, while fewer than the most allowed are chosen, or removed.
     */
    @SuppressWarnings("unchecked")
    public void choose(Selectable item, boolean value) {
        if (host == null) {
            return;
        }
        Collection<Selectable> chosen = item instanceof OUBean ? (Collection) getChoosedOuBeans() : (Collection) getChoosedUsers();
        if (isSingleSelect()) {
            getChoosedUsers().clear();
            getChoosedOuBeans().clear();
            getChoosedChatGroups().clear();
            chosen.add(item);
            host.confirmChoose();
            return;
        }
        if (value && !canChooseMore()) {
            adapter.notifyDataSetChanged();
            return;
        }
        item.selected = value;
        if (value) {
            chosen.add(item);
        } else {
            chosen.remove(item);
        }
        adapter.notifyDataSetChanged();
        refreshHost();
    }

    @Override
    public boolean handleBack() {
        return onBackHandled();
    }

    /** a level down: back to the level above */
    @Override
    public boolean onBackHandled() {
        if (path.size() <= 1) {
            return false;
        }
        path.remove(path.size() - 1);
        refreshData();
        return true;
    }

    @Override
    public boolean isDataLoaded() {
        return !path.isEmpty();
    }
}
