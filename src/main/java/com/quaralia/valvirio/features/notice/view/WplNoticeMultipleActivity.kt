/*
 * Shows a paged, swipeable list of pending notices loaded through NoticeListViewModel, where the
 * user can open a notice, mark it read or snooze it. initData asks for the first page, observeData
 * appends each non-empty page to the adapter and turns load-more on or off from moreLiveData, and
 * the load-more listener asks for the next page. A swipe acts on the notice through the view
 * model, then removes it both from the adapter and from NoticeManager2.floatNoticeList, the shared
 * list the single-notice screen also reads. On destroy the countdown restarts if that shared list
 * still holds notices.
 */
package com.quaralia.valvirio.features.notice.view

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivityNoticeMultipleBinding
import app.core.main.component.factory.ComponentFactory
import app.frame.page.web.settings.PageSettings
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import app.common.device.DensityUtil
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.valvirio.features.notice.adapter.WplSwipeNoticeAdapter
import app.notice.decoration.NoticeSpacingDecoration
import app.notice.list.NoticeListViewModel
import app.valvirio.auth.NoticeManager2

@Route(path = "/activity/multiplenotice")
open class WplNoticeMultipleActivity : BaseMvvmActivity() {
    /**
     * Inflated on first access, and the root is added to the base class's
     * rootBinding.contentContainer.
     */
    private val binding: WplActivityNoticeMultipleBinding by ActivityViewBindingProperty { activity: FragmentActivity ->
        val viewBinding = WplActivityNoticeMultipleBinding.inflate(LayoutInflater.from(activity))
        rootBinding.contentContainer.addView(viewBinding.root)
        viewBinding
    }
    private val viewModel by generateViewModel { NoticeListViewModel::class.java }

    private lateinit var noticeListAdapter: WplSwipeNoticeAdapter

    override fun providePageSettings() = PageSettings(swipeBackEnabled = false, exitAnim = R.anim.wpl_slide_out_from_top)

    override fun initView() {
        //禁止向下刷新 向上增加
        binding.refreshLayout.setOnLoadMoreListener { refreshListener ->
            viewModel.loadNextPage()
        }
        // Pull-to-refresh is off, so new pages arrive only through the load-more listener above.
        binding.refreshLayout.setEnableRefresh(false)
        binding.btnClose.setOnClickListener {
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
        // The adapter is looked up by key and cast, so the factory must return a
        // WplSwipeNoticeAdapter for this key, or the cast throws ClassCastException.
        noticeListAdapter = ComponentFactory.create("SwipeNoticeListAdapter", this) as WplSwipeNoticeAdapter
        binding.rvNotice.run {
            adapter = noticeListAdapter
            layoutManager = LinearLayoutManager(this@WplNoticeMultipleActivity)
            setHasFixedSize(true)
            setNestedScrollingEnabled(false)
            // With no item animator, the removeItem call in the swipe handler takes effect without
            // an animation.
            itemAnimator = null
            addItemDecoration(NoticeSpacingDecoration(DensityUtil.dp2px(8f)))
        }
        noticeListAdapter.setItemClickListener { _adapter, view, position ->
            val notice = noticeListAdapter.getNotice(position)

            NoticeManager2.handleNoticeClick(this, notice)

            // This path finishes without clearing forceNoticeLiveData, unlike the close button and
            // the empty layout.
            finish()
        }
        noticeListAdapter.setOnSwipeListener { view, position, action ->
            val notice = noticeListAdapter.getNotice(position)

            //0在线已读  1一小时后提醒  2一天后提醒
            when (action) {
                0 -> viewModel.markAsRead(notice)

                // With 60 meaning one hour, 60 * 24 = 1440 is one day. An action other than 0, 1
                // or 2 matches no branch, so the item is only removed.
                1 -> viewModel.scheduleRemind(notice, 60)

                2 -> viewModel.scheduleRemind(notice, 60 * 24)
            }

            // 从 adapter 本地数据中移除这条
            noticeListAdapter.removeItem(position)

            // 同步更新全局通知列表里的数据
            NoticeManager2.floatNoticeList.remove(notice)

            // The empty state is shown once the last item has been swiped away. Nothing here hides
            // it again.
            if (noticeListAdapter.noticeList.isEmpty()) {
                binding.layoutEmpty.visibility = View.VISIBLE
            }
        }
        binding.layoutEmpty.setOnClickListener {
            // Taps count only when the list is empty, so that the empty layout acts as a close
            // button.
            if (noticeListAdapter.noticeList.isNotEmpty()) {
                return@setOnClickListener
            }
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
    }

    override fun initData() {
        viewModel.loadNextPage()
    }

    override fun observeData() {
        viewModel.getNoticeLiveData().observe(this) {
            // An empty page leaves the adapter unchanged. Whether more pages can load is decided
            // separately by moreLiveData.
            if (it.isEmpty()) {
                //不继续展示更多数据 展示当前数据
                return@observe
            }
            noticeListAdapter.addNotices(it)
        }
        viewModel.moreLiveData.observe(this) { hasMore ->
            binding.refreshLayout.finishLoadMore()
            // finishLoadMore stops the loading indicator first, and load-more then stays enabled
            // only while hasMore is true.
            binding.refreshLayout.setEnableLoadMore(hasMore)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        //activity销毁 继续开启倒计时
        if (NoticeManager2.floatNoticeList.isNotEmpty()) {
            // Swiped notices were already removed from floatNoticeList, so only the notices left
            // over keep the countdown running.
            NoticeManager2.startCountdown()
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }
}
