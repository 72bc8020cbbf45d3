/*
 * Shows the first notice in NoticeManager2.floatNoticeList, with actions to open it, mark it read,
 * or snooze it for an hour or a day. initData reads that notice and reveals layoutContent. Each
 * click handler acts through NoticeManager2 or the view model, clears forceNoticeLiveData and
 * finishes. On destroy the countdown restarts if the shared list is still non-empty.
 */
package com.quaralia.valvirio.features.notice.view

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivityNoticeSingleBinding
import app.frame.page.web.settings.PageSettings
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean
import app.notice.list.NoticeListViewModel
import app.valvirio.auth.NoticeManager2

@Route(path = "/activity/singlenotice")
open class WplNoticeSingleActivity : BaseMvvmActivity() {
    private val binding: WplActivityNoticeSingleBinding by ActivityViewBindingProperty { activity: FragmentActivity ->
        val viewBinding = WplActivityNoticeSingleBinding.inflate(LayoutInflater.from(activity))
        rootBinding.contentContainer.addView(viewBinding.root)
        viewBinding
    }
    private val viewModel by generateViewModel { NoticeListViewModel::class.java }

    /**
     * Assigned only in initData, and only when floatNoticeList has an entry. Every click handler
     * reads it, so they depend on that assignment having happened.
     */
    private lateinit var notice: WplNoticeInfoBean

    override fun providePageSettings() = PageSettings(exitAnim = R.anim.wpl_slide_out_from_top)

    override fun initView() {
        binding.layoutNotice.root.setOnClickListener {
            // Unlike the item click on the multiple-notice screen, opening a notice here also
            // clears forceNoticeLiveData.
            NoticeManager2.handleNoticeClick(this, notice)
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
        binding.btnRead.setOnClickListener {
            viewModel.markAsRead(notice)
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
        binding.btnRemindHour.setOnClickListener {
            viewModel.scheduleRemind(notice, 60)
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
        binding.btnRemindDay.setOnClickListener {
            // 60 * 24 = 1440, which is one day if 60 stands for one hour.
            viewModel.scheduleRemind(notice, 60 * 24)
            NoticeManager2.forceNoticeLiveData.value = false
            finish()
        }
    }

    override fun initData() {
        if (NoticeManager2.floatNoticeList.isNotEmpty()) {
            // The notice is read at index 0 but not removed from floatNoticeList here.
            notice = NoticeManager2.floatNoticeList[0]
            binding.layoutNotice.tvType.text = notice.typename
            binding.layoutNotice.tvTitle.text = notice.pushinfo.title
            // layoutContent is made visible only when a notice was found. Otherwise it keeps the
            // visibility set by the layout.
            binding.layoutContent.visibility = View.VISIBLE
        }
    }

    override fun observeData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        //activity销毁 继续开启倒计时
        if (NoticeManager2.floatNoticeList.isNotEmpty()) {
            // Any notices still left in the shared list keep the countdown going after this screen
            // closes.
            NoticeManager2.startCountdown()
        }
    }
}
