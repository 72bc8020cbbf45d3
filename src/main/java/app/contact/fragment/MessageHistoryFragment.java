/*
 * Shows a paged message history list that a presenter fills. onActivityCreated sets the layout,
 * then initView finds the refresh layout and list and installs the status page adapter, then
 * initData wires pull-to-refresh and load-more to the presenter, creates it through
 * ComponentFactory and starts it. The presenter reports back through onDataChanged, which stops
 * the refresh indicators, builds the adapter on the first call and switches the empty-status page.
 * Item clicks, long clicks and the right nav button are passed to the presenter by position or
 * index.
 */
package app.contact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.main.component.factory.ComponentFactory;
import app.home.contract.DataChangeView;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import mobile.platform.ui.widget.recycler.OnItemLongClickListener;
import mobile.platform.ui.widget.recycler.OnItemClickListener;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageHistoryAdapter;
import com.quaralia.app.impl.IMessageHistory;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;

import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 历史消息列表
 */
public class MessageHistoryFragment extends BaseFragment implements DataChangeView, OnItemClickListener, OnItemLongClickListener {

    /**
     * Built lazily in onDataChanged, so it stays null until the first data arrives.
     */
    public MessageHistoryAdapter adapter;
    public RecyclerView recyclerView;
    public CustomRefreshLayout refreshLayout;
    /**
     * Created in initData; every method that forwards to it assumes initData has already run.
     */
    public IMessageHistory.IPresenter presenter;


    @Override
    public void onItemLongClick(@NonNull RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        presenter.onMsgItemLongClick(position);
    }

    public void initData() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Pull-down reloads through swipeRefresh. If that returns false no reload is under way, so
        // the indicator is stopped at once; otherwise it keeps spinning until onDataChanged calls
        // finishRefresh.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!presenter.swipeRefresh()) {
                    finishRefresh();
                }
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                presenter.getMoreMsgList();
            }
        });
        // Created only after the listener is in place; the presenter is given pageControl and this
        // fragment as its view.
        presenter = (IMessageHistory.IPresenter) ComponentFactory.create("MessageHistoryPresenter", pageControl, this);
        showLoading();
        presenter.start();
    }


    public void initView() {
        // Right nav slot 0 becomes a visible settings button, and its taps arrive in onNbRight
        // with index 0.
        pageControl.getNavBar().getViewHolder().nbRight[0].setImageResource(R.mipmap.img_setting_nav_btn);
        pageControl.getNavBar().getViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        refreshLayout = (CustomRefreshLayout) findViewById(R.id.customRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Lets pageControl show loading and empty states in fl_status in place of the list.
        PageControlAdapter pageControlAdapter = new PageControlAdapter(pageControl, (FrameLayout) findViewById(R.id.fl_status), recyclerView);
        pageControl.setStatusAdapter(pageControlAdapter);
    }

    /**
     * Stops both indicators, since a caller cannot tell whether pull-down or load-more started;
     * does nothing before initView has found the layout.
     */
    public void finishRefresh() {
        if (refreshLayout != null) {

            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onDataChanged(boolean removeMode, boolean hasNextPage, List<Map<String, Object>> dataList, int startPosition) {
        // Results that arrive after the host activity is gone are dropped without touching any
        // views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hideLoading();
        finishRefresh();
        if (recyclerView == null) {
            return;
        }
        // The adapter is made once from the first dataList and startPosition. Later calls do not
        // hand it the new list and only call notifyDataSetChanged, so they show only changes made
        // to that same list object.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = (MessageHistoryAdapter) ComponentFactory.create("MessageHistoryAdapter", getContext(), dataList, startPosition);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        // For example, hasNextPage false puts load-more into its no-more-data state.
        refreshLayout.setNoMoreData(!hasNextPage);

        if (dataList.isEmpty()) {
            // With an empty list, startPosition 1 picks the no-unread-history text and any other
            // value picks the general no-history text.
            if (startPosition == 1) {
                pageControl.getStatusPage().showStatus(R.mipmap.load_icon_zwsj, getContext().getString(R.string.msg_no_unread_history));
            } else {
                pageControl.getStatusPage().showStatus(R.mipmap.load_icon_zwsj, getContext().getString(R.string.msg_no_history));
            }
        } else {
            pageControl.getStatusPage().hideStatus();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which uses refreshLayout.
        setLayout(R.layout.wpl_messagehistory_activity);
        initView();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 returning RESULT_OK clears the presenter's data, shows the empty
        // status and finishes the hosting activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.clearData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pageControl.getStatusPage().showStatus(R.mipmap.load_icon_zwsj, getContext().getString(R.string.msg_no_history));
            pageControl.getActivity().finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super, so the presenter is released once the fragment itself is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void onNbRight(View view, int index) {
        if (index == 0) {
            presenter.onClickNbRight();
        }
    }

    @Override
    public void onItemClick(@NonNull RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        presenter.onMsgItemClick(position);
    }


}
