/*
 * Shows two tabs over one ExpandableListView. The first tab lists groups with their members
 * through showGroups. The second lists members by OU through showMembers, and each tab has its own
 * adapter swapped into the list. The presenter from ComponentFactory starts after initView with
 * the refresh spinner already on, and it calls back the show methods, setPosition and
 * stopRefreshing. While a refresh runs, taps on tabs, the create button and list rows are ignored.
 */
package app.contact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaralia.app.R;
import com.quaralia.app.adapter.GroupExpandableAdapter;
import com.quaralia.app.impl.IGroup;
import com.quaralia.pagerouter.annotation.Route;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;
import java.util.Map;

import app.home.contract.GroupListView;
import mobile.platform.app.databinding.GroupBinding;
import app.core.main.component.factory.ComponentFactory;
import app.common.device.KeyboardUtil;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;

/**
 * 群组fragment
 */
@Route(path = "/fragment/group")
public class GroupFragment extends BaseFragment implements GroupListView, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener,
        AbsListView.OnScrollListener {

    public IGroup.IPresenter presenter;
    public GroupExpandableAdapter expandAdapter;
    public GroupExpandableAdapter secondExpandAdapter;
    /**
     * Half the screen width, one slot per tab, used as the indicator's step.
     */
    public int tabWidth; //tab宽度

    public GroupBinding binding;

    public GroupFragment() {
    }

    @Override
    public void showGroups(List<Map<String, String>> groupList, List<List<Map<String, String>>> memberList) {
        // Long press is enabled only while groups are shown; showMembers removes it.
        binding.expandableList.setOnItemLongClickListener(this);
        if (expandAdapter == null) {
            // The groups adapter comes from ComponentFactory with the flag false; the members
            // adapter is built directly with true.
            expandAdapter = (GroupExpandableAdapter) ComponentFactory.create("GroupExpandableAdapter", getContext(), groupList, memberList, false);
            binding.expandableList.setAdapter(expandAdapter);
        } else {
            if (binding.expandableList.getAdapter() != expandAdapter) {
                binding.expandableList.setAdapter(expandAdapter);
            }
            expandAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMembers(List<Map<String, String>> ouList, List<List<Map<String, String>>> memberList) {
        binding.expandableList.setOnItemLongClickListener(null);
        if (secondExpandAdapter == null) {
            // Created only once; later calls reinstall it when the groups adapter holds the list,
            // then notify it.
            secondExpandAdapter = new GroupExpandableAdapter(getContext(), ouList, memberList, true);
            binding.expandableList.setAdapter(secondExpandAdapter);
        } else {
            if (binding.expandableList.getAdapter() != secondExpandAdapter) {
                binding.expandableList.setAdapter(secondExpandAdapter);
            }
            secondExpandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // The tab tags 0 and 1 let onClick tell the tabs apart from createButton.
        tabWidth = KeyboardUtil.getScreenWidth(getContext()) / 2;
        binding.tabFirst.setTag(0);
        binding.tabSecond.setTag(1);
        binding.createButton.setClickAnimation(true);
        binding.expandableList.setOnChildClickListener(this);
        binding.expandableList.setOnScrollListener(this);
        binding.tabFirst.setOnClickListener(this);
        binding.tabSecond.setOnClickListener(this);
        binding.createButton.setOnClickListener(this);
        binding.refreshLayout.setOnRefreshListener(this);

        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_status);
        PageControlAdapter statusHelper = new PageControlAdapter(pageControl, layout, binding.expandableList);
        pageControl.setSearchBar(statusHelper);
    }

    public IGroup.IPresenter createPresenter() {
        return (IGroup.IPresenter) ComponentFactory.create("GroupPresenter", pageControl, this);
    }

    /**
     * 设置tab滚动指示器位置
     *
     * @param lastPosition 上一个位置
     * @param newPosition  当前位置
     */
    @Override
    public void setPosition(int lastPosition, int newPosition) {
        // An equal position means no animation and no color change.
        if (lastPosition == newPosition) {
            return;
        }
        // translationXBy moves relative to the current offset. With tabWidth 540, going from 0 to
        // 1 moves +540 and going back moves -540, so each call must report the true previous
        // position.
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(binding.tabIndicator).setDuration(100).translationXBy(tabWidth * (newPosition - lastPosition));
        com.nineoldandroids.animation.Animator.AnimatorListener listener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
            // Both tabs stay disabled while the indicator moves; they are enabled again on end or
            // on cancel.
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                // 动画进行中禁止点击切换菜单
                binding.tabFirst.setEnabled(false);
                binding.tabSecond.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                binding.tabFirst.setEnabled(true);
                binding.tabSecond.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                binding.tabFirst.setEnabled(true);
                binding.tabSecond.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        };
        animator.setListener(listener);
        int greyColor = ContextCompat.getColor(pageControl.getContext(), R.color.text_grey);
        int blueColor = ContextCompat.getColor(pageControl.getContext(), R.color.text_blue);
        // Both tabs are reset to grey, then only the new tab turns blue; refresh is enabled for
        // either tab.
        binding.tabFirst.setTextColor(greyColor);
        binding.tabSecond.setTextColor(greyColor);

        switch (newPosition) {
            case 0:
                binding.refreshLayout.setEnabled(true);
                binding.tabFirst.setTextColor(blueColor);
                break;
            case 1:
                binding.refreshLayout.setEnabled(true);
                binding.tabSecond.setTextColor(blueColor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = GroupBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        initView();
        // The spinner is turned on before start so the first load shows progress until
        // stopRefreshing.
        binding.refreshLayout.setRefreshing(true);
        presenter = createPresenter();
        presenter.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the presenter, together with their requestCode.
        if (resultCode == Activity.RESULT_OK) {
            presenter.intentResult(requestCode, data);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Returns false in both cases, so the list's own child-click handling still runs.
        if (binding.refreshLayout.isRefreshing()) return false;
        presenter.clickItem(groupPosition, childPosition);
        return false;
    }

    @Override
    public void onClick(View view) {
        if (binding.refreshLayout.isRefreshing()) {
            return;
        }

        if (view == binding.createButton) {
            presenter.createGroup();
        } else if (view.getTag() instanceof Integer) {
            int pos = (Integer) view.getTag();
            //第二个tab是否首次加载
            boolean needUpdate = (pos == 1 && secondExpandAdapter == null);
            if (needUpdate) {
                binding.refreshLayout.setRefreshing(true);
            }
            // firstTabContent is visible only for tab 0.
            binding.firstTabContent.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
            presenter.changeTab(pos, needUpdate);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true even during a refresh, so the long press is consumed and nothing else
        // handles it.
        if (binding.refreshLayout.isRefreshing()) return true;

        // Group and child positions are read from the row view's tag1 and tag2; the int casts
        // assume both tags hold Integers.
        int groupPosition = (int) view.getTag(R.id.tag1);
        int childPosition = (int) view.getTag(R.id.tag2);
        presenter.longClickItem(groupPosition, childPosition);
        return true;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        presenter.updateData();
    }

    // Scroll Listener

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the list shows its first item with the top edge at
        // offset 0, or when that child view is missing. For example, once item 3 is first visible,
        // refresh is disabled.
        View firstVisibleItemView = listView.getChildAt(firstVisibleItem);
        binding.refreshLayout.setEnabled(firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0));
    }

    @Override
    public void stopRefreshing() {
        // Ends the spinner started in onActivityCreated, onClick or a pull.
        binding.refreshLayout.setRefreshing(false);
    }
}
