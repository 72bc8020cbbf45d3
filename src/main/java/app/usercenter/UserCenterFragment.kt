/*
 * Shows the current user's name, avatar and organisation unit, a list of setting entries and an
 * optional logout button, and opens other pages when they are tapped. onCreateView inflates the
 * binding and registers with EventBus. onViewCreated then reads the arguments, creates the
 * presenter by name, wires the views in initView, fills settingItems in initData and starts the
 * presenter. saveInfo and showResults fill the header and the unit dropdown, and choosing a unit
 * calls presenter.changeOU. EventBus messages in onReceiveMsg refresh the header from
 * commonInfoProvider's stored user info, or close the dropdown.
 */
package app.usercenter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaralia.app.R
import com.quaralia.app.adapter.MineModuleAdapter
import com.quaralia.app.bean.SettingItemBean
import com.quaralia.app.impl.IMainMine.IPresenter
import com.quaralia.app.presenter.MainMinePresenter
import com.quaralia.app.view.FileManageActivity
import com.quaralia.core.util.EpointAppManager
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider

import java.util.LinkedList

import app.ui.binding.UserCenterBinding
import app.ui.binding.OuItemBinding
import app.home.contract.SearchResultView
import app.core.main.component.factory.ComponentFactory
import app.contact.fragment.ChatDeviceFragment
import app.contact.fragment.NavBarBaseFragment
import mobile.frame.app.ui.avatar.AvatarLoader
import lib.core.app.util.helper.AvatarUtil
import mobile.frame.app.util.VersionUtil
import app.event.MessageEvent
import app.common.device.DensityUtil
import service.locator.ServiceLocator
import app.popup.DialogUtils
import app.valvirio.auth.NoticeManager
import app.util2.PageJumper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fragment/usercenter")
open class UserCenterFragment : NavBarBaseFragment(), SearchResultView {

    /**
     * Null until onCreateView inflates it; the methods that use it either return early or use safe
     * calls while it is null.
     */
    var binding: UserCenterBinding? = null
    /**
     * Read from the "show_logout" argument; it decides whether the logout button shows and is
     * forwarded to the system settings page.
     */
    var showLogout = false
    /**
     * When true, initView pins the edit and card icons 30dp from the top of the header instead of
     * their layout constraints.
     */
    var isDrawer = false

    var presenter: IPresenter? = null
    var adapter: MineModuleAdapter? = null
    /**
     * Set only by showResults: true when there are two or more units, false otherwise. It is
     * forwarded to the system settings page.
     */
    var partTime = false
    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * 1.0 means margins are left untouched; onViewCreated replaces it with the argument value
     * times 0.8.
     */
    var widthRate = 1.0
    /**
     * The adapter is built over this same list instance in initView, so the entries initData adds
     * are the rows it shows.
     */
    val settingItems: MutableList<SettingItemBean> = LinkedList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            showLogout = it.getBoolean("show_logout")
            // Example: width_rate 0.9 gives 0.72. If arguments exist but lack the key, the default
            // 1.0 still becomes 0.8. Only when arguments are null does the value stay 1.0, which
            // skips the margin scaling.
            widthRate = it.getDouble("width_rate", 1.0) * 0.8
            isDrawer = it.getBoolean("is_drawer")
        }
        // Created by name through ComponentFactory with pageControl and this fragment. If the
        // result is null, every later presenter call is skipped by the safe calls.
        presenter = ComponentFactory.create("MainMinePresenter", pageControl, this) as IPresenter?
        initView()
        // Cleared so that re-creating the view does not append a second copy of every entry.
        settingItems.clear()
        initData()
        // Started only after the views and the entry list exist.
        presenter?.start()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            // Inflated from the fragment's own layoutInflater and handed to setLayout. The
            // isRegistered check matters because EventBus rejects registering the same subscriber
            // twice when the view is created again.
            binding = UserCenterBinding.inflate(layoutInflater).apply {
                setLayout(root)
                if (!EventBus.getDefault().isRegistered(this@UserCenterFragment)) {
                    EventBus.getDefault().register(this@UserCenterFragment)
                }
            }
        }
    }

    /**
     * Undoes the registration made in onCreateView, clears pageControl and then lets the presenter
     * release its resources.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        pageControl = null
        presenter?.onDestroy()
    }


    override fun initView() {
        pageControl?.searchModel?.hide()
        binding?.let { binding ->
            if (widthRate > 0 && widthRate < 1.0) {
                val views = arrayOf(binding.ivHead, binding.ivCard, binding.ivEdit)
                for (view in views) {
                    val layoutParams = view.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.marginEnd = (layoutParams.marginEnd * widthRate).toInt()
                        layoutParams.marginStart = (layoutParams.marginStart * widthRate).toInt()
                    }
                }
            }
            // All header views share onClick, which picks its action from the view id.
            binding.ivEdit.setOnClickListener(this::onClick)
            binding.tvHead.setOnClickListener(this::onClick)
            binding.ivHead.setOnClickListener(this::onClick)
            binding.tvDisplayname.setOnClickListener(this::onClick)
            binding.ivCard.setOnClickListener(this::onClick)


            if (showLogout) {
                binding.btnLogout.visibility = View.VISIBLE
                binding.btnLogout.setOnClickListener(this::onClick)
            } else binding.btnLogout.visibility = View.GONE

            binding.rvList.layoutManager = LinearLayoutManager(context)
            // Created by name over settingItems. Item clicks pass the clicked view to onClick, so
            // an item view's id must be one of the setting_item ids for a branch to run.
            adapter = ComponentFactory.create("MineModuleAdapter", settingItems) as MineModuleAdapter?
            binding.rvList.adapter = adapter
            adapter?.setOnItemClickListener { _, view, _ ->
                if (view != null) {
                    onClick(view)
                }
            }
            // Drawer mode constrains the edit and card icons to the parent top with a 30dp margin,
            // drops their bottom constraints, and frees the display name's end edge.
            if (isDrawer) {
                ConstraintSet().apply {
                    clone(binding.userInfo)
                    connect(R.id.iv_edit, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, DensityUtil.dp2px(30f))
                    clear(R.id.iv_edit, ConstraintSet.BOTTOM)

                    connect(R.id.iv_card, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, DensityUtil.dp2px(30f))
                    clear(R.id.iv_card, ConstraintSet.BOTTOM)

                    clear(R.id.tv_displayname, ConstraintSet.END)
                }.applyTo(binding.userInfo)
            }
            // Keeps the unit text to two lines, cutting out its middle if it is longer.
            applyMiddleEllipsis(binding.tvOu, 2)
        }
    }

    /**
     * Entry order: offline files, then help center plus office settings, or a single
     * feedback-labelled helper entry, then system settings, then maintenance when enabled. The
     * feedback entry reuses setting_item_helper, and onClick sends that id to the feedback page
     * when help center is unsupported.
     */
    open fun initData() {
        settingItems.add(
                SettingItemBean(
                        R.id.setting_item_file,
                        R.mipmap.mine_icon_offlinedocument,
                        getString(R.string.offline_file),
                        true
                )
        )
        if (VersionUtil.isSupportHelpCenter()) {
            settingItems.add(SettingItemBean(R.id.setting_item_helper, R.mipmap.all_btn_help, getString(R.string.help_center)))
            settingItems.add(SettingItemBean(R.id.setting_item_office, R.mipmap.mine_btn_officesetup, getString(R.string.setting_office)))
        } else settingItems.add(SettingItemBean(R.id.setting_item_helper, R.mipmap.all_btn_help, getString(R.string.feedback_title)))
        settingItems.add(SettingItemBean(R.id.setting_item_setting, R.mipmap.mine_btn_systemsetup, getString(R.string.system_setting)))
        if (NoticeManager.isHelpCenterEnabled()) {
            settingItems.add(SettingItemBean(R.id.setting_item_maintenance, R.mipmap.mine_btn_maintenance, getString(R.string.wpl_maintenance_title)))
        }
    }

    override fun saveInfo(name: String?, orgName: String?, headUrl: String?, ouTitle: String?) {
        // Does nothing once the view is gone.
        val binding = binding ?: return
        // Null or empty title shows only the organisation name.
        if (TextUtils.isEmpty(ouTitle)) {
            binding.tvOu.text = orgName
        } else {
            // Example: organisation name "A" and title "B" show "A-B"; updateOuTitle builds the same
            // form from the stored user info.
            val ouTitleStr = "$orgName-$ouTitle"
            binding.tvOu.text = ouTitleStr
        }
        binding.tvDisplayname.text = name
        // The avatar combines headUrl with the stored user info's src, background colour and photo
        // flag; a null name is passed as an empty string.
        val info = commonInfoProvider.userInfo
        AvatarLoader.loadHead(binding.ivHead, binding.tvHead,
                name ?: "", info.optString("src"),
                info.optString("backgroundcolor"),
                headUrl, AvatarUtil.isPhotoExist(info.optString("photoexist")))
    }

    /**
     * Each navigation branch first hides drawerParent, which does nothing when there is no drawer.
     * Ids that match no branch are ignored.
     */
    open fun onClick(view: View) {
        val id = view.id
        // Opens a mini page when help center is supported, otherwise the personal info route with
        // a slide transition.
        if (id == R.id.iv_edit) { //点击跳转个人信息编辑
            drawerParent?.onHide()
            if (VersionUtil.isSupportHelpCenter()) PageJumper
                    .openPlainPage(this, getString(R.string.mini_perinfoedit))
            else PageRouter.getsInstance()
                    .build("/activity/personalinfo")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .navigation(activity)
        } else if (id == R.id.iv_card) {//点击跳转我的名片
            drawerParent?.onHide()
            PageJumper.openPlainPage(this, getString(R.string.mini_mycard))
        } else if (id == R.id.setting_item_file) {
            drawerParent?.onHide()
            FileManageActivity.go(pageControl!!.context)
        } else if (id == R.id.setting_item_device) { //我的设备跳转
            drawerParent?.onHide()
            ChatDeviceFragment.openChatting(pageControl)
        } else if (id == R.id.setting_item_safe) {  //安全设置跳转
            drawerParent?.onHide()
            PageRouter.getsInstance()
                    .build("/activity/securitysetting")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)

                    .navigation(activity)
        } else if (id == R.id.setting_item_setting) {  //系统设置跳转
            drawerParent?.onHide()
            // The system settings page receives showLogout and partTime, so it mirrors this
            // screen's logout option and multi-unit state.
            PageRouter.getsInstance()
                    .build("/activity/systemsetting")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .withBoolean("show_logout", showLogout)
                    .withBoolean("part_time", partTime)
                    .navigation(activity)
        } else if (id == R.id.setting_item_maintenance) { //维护中心H5~
            drawerParent?.onHide()
            PageJumper.openH5Page(this,
                    getString(R.string.mini_helpcenter),
                    getString(R.string.mini_helpcenter_maintenance), "", false)
        } else if (id == R.id.setting_item_feedback) { //移动端反馈H5
            drawerParent?.onHide()
            PageJumper.openPlainPage(this, getString(R.string.mini_feedback))
        } else if (id == R.id.setting_item_helper) { //反馈-帮助
            drawerParent?.onHide()
            PageJumper.openPlainPage(this, if (VersionUtil.isSupportHelpCenter())
                getString(R.string.mini_helpcenter) else getString(R.string.mini_feedback))
        } else if (id == R.id.setting_item_about) { // 跳转关于
            drawerParent?.onHide()
            PageRouter.getsInstance()
                    .build("/activity/aboutActivity")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .navigation(activity)
        } else if (id == R.id.setting_item_office) {  //跳转办公设置H5
            drawerParent?.onHide()
            PageJumper.openPlainPage(this, getString(R.string.mini_officesetting))
        } else if (id == R.id.setting_item_login) {  //登录设置
            drawerParent?.onHide()
            PageRouter.getsInstance()
                    .build("/activity/loginSettingActivity")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .navigation(activity)
        } else if (id == R.id.iv_show_ous || id == R.id.tv_ou || id == R.id.fl_ou_list) {
            toggleOuList()
        } else if (id == R.id.btn_logout) { // 退出应用
            // Logout goes through a confirmation dialog; only its positive button runs
            // onLogoutConfirm, and the negative button has no listener.
            DialogUtils.showConfirmDialog(
                    pageControl!!.context,
                    pageControl!!.context.getString(R.string.prompt),
                    pageControl!!.context.getString(R.string.user_quit),
                    { dlg: DialogInterface?, which: Int -> onLogoutConfirm(dlg, which) },
                    null
            )
        }
    }

    /**
     * Exits the whole app through EpointAppManager, then hides the drawer.
     */
    private fun onLogoutConfirm(dlg: DialogInterface?, which: Int) {
        EpointAppManager.getInstance().exitApp()
        drawerParent?.onHide()
    }

    // Once the text wraps past maxLines, keeps its start and end and puts "..." in the middle
    open fun applyMiddleEllipsis(tv: TextView, maxLines: Int = 2) {
        // The observer is captured once; the isAlive check skips the work if it has since been
        // replaced.
        val vto = tv.getViewTreeObserver()
        vto.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is never removed, so it runs on every layout pass. After
                        // the text is shortened lineCount drops to maxLines or fewer and the check
                        // stops matching.
                        if (vto.isAlive && tv.lineCount > maxLines) {
                            // getLineEnd(maxLines) is the end offset of the first line past the
                            // limit. Example: end 44 gives half 20, so the text keeps its first 17
                            // and last 17 characters around "...", 37 characters in all.
                            val end = tv.layout.getLineEnd(maxLines)
                            val full = tv.text
                            val half = (end - 4) / 2
                            tv.text = (full.subSequence(0, half - 3).toString()) +
                                    "..." + (full.subSequence(full.length - half + 3, full.length).toString())
                        }
                    }
                }
        )
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onReceiveMsg(event: MessageEvent) {
        val code = event.type
        // TYPE_OU_CHANGE refreshes only the OU text; the three codes below refresh name, avatar and OU
        // from the stored user info.
        if (code == MainMinePresenter.TYPE_OU_CHANGE) {
            updateOuTitle()
        } else if (code == 3134 || code == 4098 || code == 28673) {
            val userInfoBinding = binding
            if (userInfoBinding != null) {
                val userInfo = commonInfoProvider.userInfo
                userInfoBinding.tvDisplayname.text = userInfo.optString("displayname")
                AvatarLoader.loadHead(userInfoBinding.ivHead, userInfoBinding.tvHead,
                        userInfoBinding.tvDisplayname.text.toString(), userInfo.optString("src"),
                        userInfo.optString("backgroundcolor"), commonInfoProvider.getMyHeadUrl(),
                        AvatarUtil.isPhotoExist(userInfo.optString("photoexist")))
                // Only a changed unit name is written and reported to the presenter through
                // ouChangedSuccess.
                val newOuName = userInfo.optString("ouname")
                if (!TextUtils.equals(userInfoBinding.tvOu.text.toString(), newOuName)) {
                    userInfoBinding.tvOu.text = newOuName
                    presenter?.ouChangedSuccess()
                }
            }

        } else if (code == 36867) {
            // Closes the dropdown only when the message's "android" value equals this fragment's
            // route path and the dropdown is showing; a missing value becomes the string "null"
            // and does not match.
            val data: Map<String, Any>? = event.data
            if (data != null && TextUtils.equals(data["android"].toString(), "/fragment/usercenter")) {
                if (binding != null && binding?.flOuList?.visibility == View.VISIBLE)
                    toggleOuList()

            }
        }
    }


    /**
     * Hiding fades the list out and slides it up 100px over 200ms, and HideAnimatorListener hides
     * the frame when the animation ends. Showing makes the frame visible first so the fade-in and
     * slide-down can be seen. The arrow turns to 180 degrees while the list is open.
     */
    open fun toggleOuList() {
        val binding = binding ?: return
        if (binding.flOuList.visibility == View.VISIBLE) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding.rvOuList, "alpha", 1f, 0.7f, 0f),
                    ObjectAnimator.ofFloat(binding.rvOuList, "translationY", 0f, -100f)
            )
            animatorSet.addListener(HideAnimatorListener(binding))
            animatorSet.setDuration(200).start()
            binding.ivShowOus.rotation = 0f
        } else {
            binding.flOuList.visibility = View.VISIBLE
            binding.ivShowOus.rotation = 180f
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding.rvOuList, "alpha", 0f, 0.7f, 1f),
                    ObjectAnimator.ofFloat(binding.rvOuList, "translationY", -100f, 0f)
            )
            animatorSet.setDuration(200).start()
        }
    }


    /**
     * The dropdown always starts hidden. A null list or a single unit hides the arrow, makes the
     * unit text unclickable and clears partTime, so there is nothing to switch to.
     */
    override fun showResults(ous: List<Map<String, String>>?) {
        val binding = binding ?: return
        binding.flOuList.visibility = View.INVISIBLE
        if (ous == null || ous.size < 2) {
            binding.ivShowOus.visibility = View.INVISIBLE
            binding.tvOu.isClickable = false
            partTime = false
            return
        }
        partTime = true
        binding.ivShowOus.visibility = View.VISIBLE
        binding.ivShowOus.setOnClickListener(this::onClick)
        binding.tvOu.setOnClickListener(this::onClick)
        binding.rvOuList.layoutManager = LinearLayoutManager(context)
        // A new adapter over the given list is installed on every call.
        binding.rvOuList.adapter = object : RecyclerView.Adapter<OuViewHolder>() {
            override fun onCreateViewHolder(viewgroup: ViewGroup, i: Int): OuViewHolder {
                val binding2 = OuItemBinding.inflate(layoutInflater, viewgroup, false)
                val holder = OuViewHolder(binding2)
                // The row is looked up by layoutPosition at click time, so the current row is
                // used. Its "ouguid" goes to the presenter and the dropdown closes.
                binding2.root.setOnClickListener { _: View? ->
                    val ou = ous[holder.layoutPosition]
                    presenter?.changeOU(ou["ouguid"])
                    toggleOuList()
                }
                return holder
            }

            override fun onBindViewHolder(holder: OuViewHolder, position: Int) {
                val ou = ous[position]
                val binding1 = holder.binding
                binding1.tvOuName.text = ou["fullouname"]
                // An isLogin value of "1" marks the current unit with blue text and a visible
                // index icon; other rows are grey with the icon hidden.
                if (TextUtils.equals(ou["isLogin"], "1")) {
                    binding1.tvOuName.setTextColor(ContextCompat.getColor(binding1.tvOuName.context, R.color.blue_1C58E6))
                    binding1.ivIndex.visibility = View.VISIBLE
                } else {
                    binding1.tvOuName.setTextColor(ContextCompat.getColor(binding1.tvOuName.context, R.color.grey_2E3034))
                    binding1.ivIndex.visibility = View.INVISIBLE
                }
                // A null or empty title removes the title view from the row's layout.
                if (TextUtils.isEmpty(ou["title"])) {
                    binding1.tvOuTitle.visibility = View.GONE
                } else binding1.tvOuTitle.visibility = View.VISIBLE
                binding1.tvOuTitle.text = ou["title"]
            }

            override fun getItemCount(): Int {
                return ous.size
            }

            // Each position is its own view type, so a holder is never reused for a different row.
            override fun getItemViewType(position: Int): Int {
                return position
            }
        }
    }

    /**
     * Keeps the row binding so that onBindViewHolder can reach its views.
     */
    class OuViewHolder(val binding: OuItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Holds the binding captured when the hide starts and sets the frame INVISIBLE only once the
     * animation ends.
     */
    private class HideAnimatorListener internal constructor(var binding: UserCenterBinding) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding.flOuList.visibility = View.INVISIBLE
        }

    }

    /**
     * Rebuilds the unit text in the same "name-title" form as saveInfo, taken from the stored user
     * info. It then rebinds the dropdown rows from the list last passed to showResults.
     */
    open fun updateOuTitle() {
        val ouName = commonInfoProvider.getUserInfo().optString("ouname")
        val ouTitle = commonInfoProvider.getUserInfo().optString("title")
        if (TextUtils.isEmpty(ouTitle)) {
            binding?.tvOu?.text = ouName
        } else {
            binding?.tvOu?.text = "$ouName-$ouTitle"
        }
        binding?.rvOuList?.adapter?.notifyDataSetChanged()

    }

}
