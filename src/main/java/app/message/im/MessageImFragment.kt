/*
 * Shows the instant-messaging conversation list and two status banners (IM connection and desktop
 * login) inside a parent message screen. The presenter is taken from the parent fragment, and the
 * public open methods let it push list data and connection states into the views. onCreateView
 * must run first because it creates both bindings. onViewCreated then runs initView, which builds
 * the status adapter, the list adapter and the loading animation, and then asks the presenter to
 * validate the IM login. Each status method shows or hides a banner by setting the visibility of
 * its layout and its divider together.
 */
package app.message.im

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaralia.app.R
import com.quaralia.app.adapter.BaseMainMessageAdapter
import com.quaralia.app.impl.IMainMessage.IPresenter
import com.quaralia.app.v820.main.message.SwipeMessageListAdapter
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import app.core.main.component.factory.ComponentFactory
import app.ui.binding.FragmentMessageBinding
import app.ui.binding.MessageStatusBinding
import app.message.home.MainMessageFragment
import platform.mobile.app.ui.main.message.listener.OnItemMenuClickListener
import util.UserSession
import mobile.platform.ui.frame.BaseFragment
import ui.search.PageControlAdapter
import mobile.platform.ui.widget.recycler.OnItemClickListener
import app.common.AppContext
import app.core.callback.ResponseCallback
import androidx.recyclerview.widget.DefaultItemAnimator
import org.greenrobot.eventbus.EventBus

@Route(path = "/fragment/msg_im")
open class MessageImFragment : BaseFragment() {

    /**
     * Stays null until setupAdapter runs, and is still null if the factory returns nothing, so
     * every use goes through a safe call.
     */
    var adapter: SwipeMessageListAdapter? = null
    /**
     * Set only when the parent fragment is a MainMessageFragment; under any other parent every
     * presenter call here does nothing.
     */
    var presenter: IPresenter? = null
    /**
     * Loaded in initView and shared by every banner state that shows the spinning loading icon.
     */
    var loadingAnimation: Animation? = null
    lateinit var binding: FragmentMessageBinding
    /**
     * Bound to the same root as binding, so the status banners are views inside this fragment's
     * own layout.
     */
    lateinit var messageStatusBinding: MessageStatusBinding
    private var firstResume = true  //跳过onResume中第一次回调

    open fun updateMessageItem(dataItem: Map<String, Any>) {
        adapter?.updateItem(dataItem)
    }

    open fun reconnectIm() {
        showRelogin()
        presenter?.loginIM()
    }

    /**
     * The first onResume comes right after onViewCreated has already called validateIm. So the
     * first call only clears the flag, and the second and later resumes call updateIMMsg.
     */
    open fun refreshImMsgOnResume() {
        if (!firstResume) {
            presenter?.updateIMMsg()
        }
        firstResume = false
    }

    open fun addMessageItem(dataItem: Map<String, Any>) {
        adapter?.addItem(dataItem)
    }

    /**
     * The whole body is inside adapter?.let, so while the adapter is null even the empty-state
     * indicator is not shown.
     */
    open fun updateMessageList(obj: List<Map<String, Any>>) {

        adapter?.let {
            if (obj.isEmpty()) {

                // Pushes the empty indicator below the desktop banner by using that banner's
                // current height as the top margin; before layout the height reads 0, so there is
                // no offset.
                val layoutParams = binding.flStatus.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.topMargin = messageStatusBinding.pcStatusLayout.height
                }

                pageControl.searchBar.showStatus(R.mipmap.micro_message_icon_empty, AppContext.application.getString(R.string.msg_empty))
            } else {

                pageControl.searchBar.hideStatus()
                adapter?.setData(obj)

                adapter?.notifyDataSetChanged()

                // Requested again after each non-empty list is applied.
                presenter?.updateHeadPhoto(false)
            }
        }
    }

    open fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    open fun onLoginFailed() {
        showLoginError()
    }

    open fun showConnecting() {
        messageStatusBinding.apply {
            ivImStatus.startAnimation(loadingAnimation)
            ivImStatus.setImageResource(R.mipmap.img_loading_footer)
            ivImStatus.setColorFilter(Color.GRAY)

            tvImStatus.setText(R.string.im_connecting)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }

    }

    /**
     * Unlike the connecting states, this stops the spin and removes the gray filter, so the error
     * icon is drawn in its own colors.
     */
    open fun showLoginError() {
        messageStatusBinding.apply {
            ivImStatus.clearAnimation()
            ivImStatus.setImageResource(R.mipmap.img_im_status_error)
            ivImStatus.clearColorFilter()

            tvImStatus.setText(R.string.ccim_login_error)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }

    }

    open fun showRelogin() {
        messageStatusBinding.apply {
            ivImStatus.startAnimation(loadingAnimation)
            ivImStatus.setImageResource(R.mipmap.img_loading_footer)
            ivImStatus.setColorFilter(Color.GRAY)

            tvImStatus.setText(R.string.ccim_relogin)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    open fun showPcOnlineStatus(deskdev: String, tvText: String, mobileNotfy: String) {
        messageStatusBinding.apply {
            tvPcStatus.text = "电脑端 $tvText $mobileNotfy"
            pcStatusLayout.visibility = View.VISIBLE
            pcStatusDivider.visibility = View.VISIBLE
        }
    }

    /**
     * Expects all three keys to be present, because each value is read with asString. For example,
     * state "1" with mutmobilenoti "0" shows the banner with the mobile-notify suffix after a
     * comma, while any other state hides the banner.
     */
    open fun handlePcStatus(jsonObject: JsonObject) {
        val tvText = getString(R.string.ccim_login_pc)
        val flag = jsonObject["state"].asString
        val deskdev = jsonObject["devicestring"].asString
        val mobileNotfy: String
        mobileNotfy = if (TextUtils.equals(jsonObject["mutmobilenoti"].asString, "0")) {
            "," + getString(R.string.ccim_mobile_notify)
        } else {
            ""
        }
        if (TextUtils.equals(flag, "1")) {
            showPcOnlineStatus(deskdev, tvText, mobileNotfy)
        } else {
            hidePcStatus()
        }
    }

    open fun showLoginPrompt() {
        messageStatusBinding.apply {

            // If the connecting text is already shown, the prompt does not replace it.
            if (TextUtils.equals(tvImStatus.getText(), getString(R.string.im_connecting))) {
                return
            }

            ivImStatus.startAnimation(loadingAnimation)
            ivImStatus.setImageResource(R.mipmap.img_loading_footer)
            ivImStatus.setColorFilter(Color.GRAY)

            tvImStatus.setText(R.string.ccim_login)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }

    }

    open fun initView() {

        pageControl.searchModel.hide()

        // Must be created before the showStatus call at the end of this method, since searchBar is
        // what switches between the status frame and the list.
        pageControl.searchBar = PageControlAdapter(pageControl, binding.flStatus, binding.recyclerView)
        setupAdapter()

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.frm_loading_animation)

        // Tapping the IM banner shows the relogin state and starts a new IM login; tapping the
        // desktop banner goes to logoutPc.
        messageStatusBinding.imStatusLayout.setOnClickListener { reconnectIm() }
        messageStatusBinding.pcStatusLayout.setOnClickListener { logoutPc() }

        //默认展示没有消息
        pageControl.searchBar.showStatus(R.mipmap.micro_message_icon_empty, AppContext.application.getString(R.string.msg_empty))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The fragment's own layoutInflater is used, not the inflater parameter. The view from
        // super is what gets returned, while the binding root is handed to setLayout.
        binding = FragmentMessageBinding.inflate(layoutInflater)
        messageStatusBinding = MessageStatusBinding.bind(binding.root)
        setLayout(binding.root)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //取消eventbus
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refreshImMsgOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = parentFragment
        // The presenter has to be assigned before initView and validateIm, otherwise those calls
        // and the list listeners would find it null.
        if (parent is MainMessageFragment) {
            presenter = parent.presenter
        }
        initView()

        //验证IM登录
        presenter?.validateIm()
    }

    /**
     * Hides the IM banner and refreshes messages first, then requests the desktop status, whose
     * reply can reach handlePcStatus.
     */
    open fun refreshPcStatus() {
        hideStatusAndRefresh()
        presenter?.getPCStatus()
    }

    open fun logoutPc() {
        // Does nothing unless multi-device mode is on. Both callback outcomes are ignored, so the
        // banner only changes if the desktop status is refreshed later.
        val multiEnabled = UserSession.getInstance().enableMulti()
        if (multiEnabled) {
            val params = hashMapOf<String, String>()
            params["method"] = "goLogoutPC"
            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().imPluginName, "provider", "openNewPage", params, object : ResponseCallback<JsonObject> {
                override fun onResponse(obj: JsonObject?) {

                }

                override fun onFailure(errorCode: Int, msg: String?, obj: JsonObject?) {

                }
            })
        }

    }

    /**
     * Returns null when there is no presenter, which is why the return type is nullable Unit.
     */
    open fun hideStatusAndRefresh(): Unit? {
        messageStatusBinding.imStatusLayout.visibility = View.GONE
        messageStatusBinding.imStatusDivider.visibility = View.GONE
        return presenter?.updateIMMsg()
    }

    open fun hidePcStatus() {
        messageStatusBinding.pcStatusLayout.visibility = View.GONE
        messageStatusBinding.pcStatusDivider.visibility = View.GONE
    }

    //子类重写该方法,并可调用list.setOnItemClickListener或list.setOnItemMenuClickListener方法,替换掉原本的回调
    open fun setupAdapter() {
        val itemListener = OnItemClickListener { itemAdapter, view, position ->
            val dataItem = if (itemAdapter is BaseMainMessageAdapter) itemAdapter.getItem(position) else null
            dataItem?.let {
                presenter?.onClickMessageItem(dataItem)
            }
        }
        val menuListener = OnItemMenuClickListener { view, position, eventCode ->
            val dataItem = adapter?.getItem(position)
            // Only an Int tag on the tapped menu view is passed on as the menu action. Any other
            // tag is ignored, but the swipe menu is still closed below.
            when (val tag = view.tag) {
                is Int -> {
                    dataItem?.let {
                        presenter?.onClickMenu(dataItem, tag)
                    }
                }
            }
            binding.recyclerView.closeMenu()
        }

        // The adapter is built by name with an empty list; updateMessageList fills it later
        // through setData.
        adapter = ComponentFactory.create("SwipeMessageListAdapter", ArrayList<Map<String, Any>>()) as SwipeMessageListAdapter?
        adapter?.setSwipeEnabled(true)
        adapter?.setOnItemClickListener(itemListener)
        adapter?.setOnItemMenuClickListener(menuListener)

        // Change animations are off and every duration is zero, so the full-list
        // notifyDataSetChanged refreshes redraw rows right away without fading.
        val defaultItemAnimator = DefaultItemAnimator()
        defaultItemAnimator.setSupportsChangeAnimations(false)
        defaultItemAnimator.setAddDuration(0)
        defaultItemAnimator.setRemoveDuration(0)
        defaultItemAnimator.setChangeDuration(0)

        binding.recyclerView.apply {
            setAdapter(this@MessageImFragment.adapter)
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            // Nested scrolling is off, so the list does not pass its scroll to a scrolling parent.
            isNestedScrollingEnabled = false
            itemAnimator = defaultItemAnimator
        }
    }
}
