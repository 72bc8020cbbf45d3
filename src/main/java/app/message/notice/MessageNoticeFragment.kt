/*
 * Fragment that lists notice messages with swipe menus, using the presenter of its parent
 * MainMessageFragment. onViewCreated takes that presenter, builds the adapter and list, then
 * requests tip messages. setMessageList, addItem and updateItem feed rows to the adapter and
 * switch the empty-state view on or off. Row clicks, menu taps and received MessageEvents are all
 * forwarded to the presenter.
 */
package app.message.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.AppContext
import app.event.MessageEvent
import app.core.main.component.factory.ComponentFactory
import app.message.home.MainMessageFragment
import platform.mobile.app.ui.main.message.listener.OnItemMenuClickListener
import app.ui.binding.MsgFragmentBinding
import com.quaralia.app.R
import com.quaralia.app.adapter.BaseMainMessageAdapter
import com.quaralia.app.impl.IMainMessage.IPresenter
import com.quaralia.app.v820.main.message.SwipeMessageListAdapter
import com.quaralia.pagerouter.annotation.Route
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import mobile.platform.ui.frame.BaseFragment
import mobile.platform.ui.widget.recycler.OnItemClickListener
import ui.search.PageControlAdapter

@Route(path = "/fragment/msg_notice")
class MessageNoticeFragment : BaseFragment() {

    /**
     * Set in initRecyclerView and null before it. Every use here is a safe call, so earlier calls
     * do nothing.
     */
    var messageAdapter: SwipeMessageListAdapter? = null
    lateinit var binding: MsgFragmentBinding
    /**
     * Copied from the parent in onViewCreated. It stays null if the parent is not a
     * MainMessageFragment, which turns every presenter call into a no-op.
     */
    var presenter: IPresenter? = null

    fun addItem(dataItem: Map<String, Any?>) {
        messageAdapter?.addItem(dataItem)
        // Checked after the add. A null adapter or a null dataList counts as not empty, so the
        // empty view is hidden.
        val isEmpty = messageAdapter?.let {
            it.dataList?.isEmpty() == true
        } ?: false
        if (isEmpty) {
            pageControl?.searchBar?.showError(
                R.mipmap.load_icon_wxx,
                AppContext.application.getString(R.string.msg_empty)
            )
        } else {
            pageControl?.searchBar?.hideView()
        }
    }

    fun updateItem(dataItem: Map<String, Any?>) {
        messageAdapter?.updateItem(dataItem)
    }

    fun setMessageList(obj: List<Map<String, Any?>>) {
        messageAdapter?.also {
            // An empty list shows the empty message but does not call setData. Whatever rows the
            // adapter already holds stay in it.
            if (obj.isEmpty()) {
                pageControl.searchBar.showError(
                    R.mipmap.load_icon_wxx,
                    AppContext.application.getString(R.string.msg_empty)
                )
            } else {
                pageControl.searchBar.hideView()
                it.setData(obj)
                it.notifyDataSetChanged()
            }
        }
    }

    fun initView() {
        pageControl.searchModel.hide()
        // showError and hideView in this class go through this wrapper around statusView and the
        // recycler view.
        pageControl.searchBar = PageControlAdapter(pageControl, binding.statusView, binding.recyclerView)
        // Reads binding, so it must run after onCreateView has inflated it.
        initRecyclerView()
        AnimationUtils.loadAnimation(context, R.anim.frm_loading_animation)
    }

    fun initRecyclerView() {
        val itemClickListener = OnItemClickListener { adapter, _, position ->
            val item = if (adapter is BaseMainMessageAdapter) {
                adapter.getItemData(position)
            } else {
                null
            }
            item?.also {
                presenter?.onClickMessageItem(it)
            }
        }

        // The tapped menu view's tag must be an Int to be passed to the presenter. The menu closes
        // even when nothing is forwarded.
        val menuClickListener = OnItemMenuClickListener { view, pos, _ ->
            val item = messageAdapter?.getItemData(pos)
            val tag = view.tag
            if (tag is Int && item != null) {
                presenter?.onClickMenu(item, tag)
            }
            binding.recyclerView.closeMenu()
        }

        // The adapter is created by name with an empty list. A null result leaves messageAdapter
        // null. A result of another type throws ClassCastException at the cast.
        messageAdapter =
            ComponentFactory.create(
                "SwipeMessageListAdapter",
                ArrayList<Map<String, Any?>>()
            ) as SwipeMessageListAdapter?
        messageAdapter?.setSwipeEnabled(true)
        messageAdapter?.setOnItemClickListener(itemClickListener)
        messageAdapter?.setOnItemMenuClickListener(menuClickListener)

        // 设置没有动画效果
        val defaultItemAnimator = androidx.recyclerview.widget.DefaultItemAnimator().apply {
            supportsChangeAnimations = false
            addDuration = 0
            removeDuration = 0
            moveDuration = 0
        }

        binding.apply {
            recyclerView.adapter = messageAdapter
            recyclerView.layoutManager = LinearLayoutManager(context)
            // Tells the RecyclerView that adapter changes do not alter its own size.
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.itemAnimator = defaultItemAnimator
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The binding uses the fragment's layoutInflater and is handed to setLayout. The view
        // returned is still the one from super.
        binding = MsgFragmentBinding.inflate(layoutInflater)
        setLayout(binding.root)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(event: MessageEvent) {
        presenter?.dealReceivedMessage(event)
    }

    override fun onResume() {
        super.onResume()
        // Requests tips again on each resume, on top of the request made in onViewCreated.
        refreshTipMsg()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? MainMessageFragment)?.also {
            presenter = it.presenter
        }
        initView()
        presenter?.updateTipMsg()
    }

    fun refreshTipMsg() {
        presenter?.updateTipMsg()
    }
}
