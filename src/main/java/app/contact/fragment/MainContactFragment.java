/*
 * A contact-tab fragment that inflates its view binding, registers on the default EventBus, builds
 * a MainContactPresenter through ComponentFactory, runs initView and then starts the presenter.
 * The presenter reports back through showRecentContacts and showRefreshError. Both end any
 * pull-to-refresh in progress, and the first creates the recent-contacts adapter once and only
 * notifies it afterwards. Login state in UserSession decides whether the chat-group and my-device
 * rows are shown, and currentUserId remembers the last user applied so repeat calls do nothing.
 * Recent contacts are requested again on every resume and on every pull-down.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ContactRecentUserAdapter;
import com.quaralia.app.presenter.MainContactPresenter;
import com.quaralia.app.view.ContactActivity;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;

import java.util.List;
import java.util.Map;

import mobile.platform.app.databinding.ContactBinding;
import app.core.main.component.factory.ComponentFactory;
import util.UserSession;
import util.ViewStyles;
import app.event.MessageEvent;
import ui.search.SearchBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人主页面
 *
 */
@Deprecated
@Route(path = "/fragment/maincontact")
public class MainContactFragment extends NavBarBaseFragment {

    /**
     * Assigned in onActivityCreated; every view method reads it, so none of them may run before
     * that point.
     */
    public ContactBinding binding;

    /**
     * Last user id applied by updateLoginState: null before its first call, and the empty string
     * after a logged-out check.
     */
    public String currentUserId;


    /**
     * onResume calls this without a null check, so it depends on onActivityCreated having set it.
     */
    public MainContactPresenter presenter;

    /**
     * Built on the first showRecentContacts call and reused by every later call.
     */
    public ContactRecentUserAdapter recentUserAdapter;

    public SearchBar searchBar;

    private void openContactsPage(View v) {
        ContactActivity.go(getContext(), 0);
    }

    /**
     * Same screen as openContactsPage; only the second argument differs, 1 here and 0 there.
     */
    private void openGroupsPage(View v) {
        ContactActivity.go(getContext(), 1);
    }

    private void openChatGroup(View v) {
        PageRouter.getsInstance().build("/activity/chatgroup").navigation(getContext());
    }

    private void openMyDevice(View v) {
        presenter.goChatMyDevice();
    }

    /**
     * Long clicks are dropped while the host activity is finishing, so the presenter does not act
     * for a closing screen.
     */
    private void onRecentItemLongClick(RecyclerView.Adapter adapter, View v, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        presenter.longClickRecentContact(position);
    }

    /**
     * The search route gets TAG 4 and an empty starting keyword; fromSearchPage is true only when
     * this fragment is hosted by a CommonSearchActivity.
     */
    private void openSearch(View v) {
        PageRouter.getsInstance().build("/activity/search")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                .withInt("TAG", 4)
                .withString("search_keyword", "")
                .withBoolean("fromSearchPage", getContext() instanceof CommonSearchActivity)
                .navigation(getActivity());
    }

    private void onRecentRefresh(RefreshLayout refreshEvent) {
        presenter.requestRecentContact();
    }

    private void onRecentItemClick(RecyclerView.Adapter adapter, View v, int position) {
        presenter.clickRecentContact(position);
    }


    /**
     * The adapter is created by name and cast, its item clicks pass the position to the presenter,
     * and it is set on the list here; the long-click listener is added by the caller.
     */
    public ContactRecentUserAdapter createRecentAdapter(List<Map<String, String>> list) {
        ContactRecentUserAdapter adapter = (ContactRecentUserAdapter) ComponentFactory.create("ContactRecentUserAdapter", getContext(), list);
        adapter.setOnItemClickListener((RecyclerView.Adapter clickedAdapter, View v, int position) -> {
            onRecentItemClick(clickedAdapter, v, position);
        });
        binding.rvRecent.setAdapter(adapter);
        return adapter;
    }

    /**
     * 更新登陆状态
     */
    public void updateLoginState() {
        // Three cases apply. With no user, both rows are hidden and the id is cleared. With the
        // same user as before, nothing changes. With a new user, the id is stored and both rows
        // show only for a UC login. Example: a first call for "u1" with UC login shows the rows; a
        // second call for "u1" returns early even if the UC state has changed.
        String userId = UserSession.getInstance().getUserId();

        if (TextUtils.isEmpty(userId)) {
            binding.llChatGroup.setVisibility(View.GONE);
            binding.llMyDevice.setVisibility(View.GONE);
            currentUserId = "";
        } else if (TextUtils.equals(currentUserId, userId)) {
            return;
        } else {
            currentUserId = userId;
            boolean isUCLogin = UserSession.getInstance().isUCLogin();
            if (isUCLogin) {
                binding.llChatGroup.setVisibility(View.VISIBLE);
                binding.llMyDevice.setVisibility(View.VISIBLE);
            } else {
                binding.llChatGroup.setVisibility(View.GONE);
                binding.llMyDevice.setVisibility(View.GONE);
            }
        }
    }

    public void showRecentContacts(List<Map<String, String>> list) {
        // With an empty list the block is made INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        if (list.isEmpty()) {
            binding.llRecent.setVisibility(View.INVISIBLE);
        } else {
            binding.llRecent.setVisibility(View.VISIBLE);
        }
        // This ends the spinner for results from a pull-down and also for results requested by
        // onResume.
        if (binding.refreshLayout != null) {
            binding.refreshLayout.finishRefresh();
        }

        // The list argument is read only on this first path. Later calls only reattach the adapter
        // and notify it, so new rows appear only if they are in the list the adapter was built
        // with.
        if (recentUserAdapter == null) {
            recentUserAdapter = createRecentAdapter(list);
            recentUserAdapter.setOnItemLongClickListener((RecyclerView.Adapter adapter, View v, int position) -> {
                onRecentItemLongClick(adapter, v, position);
            });
        } else {
            if (binding.rvRecent.getAdapter() != recentUserAdapter) {
                binding.rvRecent.setAdapter(recentUserAdapter);
            }
            recentUserAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void initView() {
        super.initView();

        // The first right nav icon shows the offline-contact image, and it is visible only when
        // the contact_offline string resource is "1". A tap on it reaches onNbRight with menuId 0.
        pageControl.getNavBar().getViewHolder().rightIcons[0].setImageResource(R.mipmap.contact_nav_offline);
        pageControl.getNavBar().getViewHolder().rightIcons[0].clearColorFilter();
        if (!TextUtils.equals(pageControl.getActivity().getString(R.string.contact_offline), "1")) {
            pageControl.getNavBar().getViewHolder().rightIcons[0].setVisibility(View.GONE);
        } else {
            pageControl.getNavBar().getViewHolder().rightIcons[0].setVisibility(View.VISIBLE);
        }

        updateLoginState();
        initSearchBar();
        setTitle(getString(R.string.tab_contact));
        setNbLeftShowHeader();

        binding.rvRecent.setNestedScrollingEnabled(false);
        binding.rvRecent.setHasFixedSize(true);
        binding.rvRecent.setLayoutManager(new LinearLayoutManager(getContext()));

        // Only pull-down refresh is enabled, and it reloads recent contacts.
        binding.refreshLayout.setEnableLoadMore(false);
        binding.refreshLayout.setOnRefreshListener(refresh -> onRecentRefresh(refresh));

        setOnClickListeners();
        showDrawParent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The binding is inflated here and handed to setLayout. The isRegistered guard prevents a
        // second registration if this method runs again.
        binding = ContactBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The presenter is created after the binding and initView runs before start, so callbacks
        // from start find the views ready.
        presenter = (MainContactPresenter) ComponentFactory.create("MainContactPresenter", pageControl, this);

        initView();
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // pageControl is cleared only after presenter.onDestroy has run with it still available.
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onActivityCreated, so events stop arriving once the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onNbRight(View v, int menuId) {
        super.onNbRight(v, menuId);
        switch (menuId) {
            case 0:
                FrmFragmentActivity.go(pageControl.getContext(), OfflineContactTabFragment.class);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent data) {
        super.onReceiveMsg(data);
        switch (data.type) {
            // Only this event type re-runs updateLoginState; every other type is ignored.
            case 24577:
                updateLoginState();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment re-requests the list, and the result arrives in
        // showRecentContacts.
        presenter.requestRecentContact();
    }

    public void showRefreshError(String msg) {
        if (binding.refreshLayout != null) {
            binding.refreshLayout.finishRefresh();
        }
        toast(msg);
    }

    public void setOnClickListeners() {
        binding.llContacts.setOnClickListener((View v) -> {
            openContactsPage(v);
        });
        binding.llGroups.setOnClickListener((View v) -> {
            openGroupsPage(v);
        });
        binding.llChatGroup.setOnClickListener((View v) -> {
            openChatGroup(v);
        });
        binding.llMyDevice.setOnClickListener((View v) -> {
            openMyDevice(v);
        });
    }

    @Override
    public void setTitle(String title) {
        // The title is drawn in bold in the nav bar's own title view.
        setFragmentBoldTitle(pageControl.getNavBar().getViewHolder().titleView, title);
    }

    public void initSearchBar() {

        searchBar = new SearchBar(pageControl);
        ViewStyles.resetStyle(searchBar);

        // The hint follows the UC login state at the time this runs; updateLoginState does not
        // change it later.
        if (UserSession.getInstance().isUCLogin()) {
            searchBar.inputField.setHint(getString(R.string.search_contact_hint));
        } else {
            searchBar.inputField.setHint(getString(R.string.search_user_hint));
        }
        searchBar.setClickListener((View v) -> {
            openSearch(v);
        });
    }
}
