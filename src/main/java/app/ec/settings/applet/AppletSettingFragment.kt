/*
 * Shows an applet's authority settings as a list of switches and saves each toggle. initData asks
 * AuthorityViewModel for the authorities of the "appId" argument, and observeData either fills the
 * adapter with the result or shows the empty view. The adapter reports switch changes to
 * AuthSwitchHandler. The handler writes "1" or "0" under a per-API key in the JsonDbRepository for
 * that appId. Turning a switch on first goes through a PermissionDialog, and cancelling that
 * dialog turns the switch back off.
 */
package app.ec.settings.applet

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.applet.AppletSettingBinding
import app.storage2.JsonDbRepository
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings
import app.ui.dialog.PermissionDialog
import com.quaralia.base.mvvm.view.FragmentViewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class AppletSettingFragment : BaseViewModelFragment() {

    /**
     * 创建视图绑定（懒加载属性代理）
     */
    private val binding by FragmentViewBindingProperty {
        // The first access inflates the layout and also adds its root into the base class's
        // content container, so creating the binding attaches the view as well.
        AppletSettingBinding.inflate(LayoutInflater.from(it.context)).also {
            rootBinding.contentContainer.addView(it.root)
        }
    }

    private val viewModel by generateViewModel { AuthorityViewModel::class.java }

    private val adapter=AuthoritySettingAdapter()

    companion object{
        // The bundle becomes the fragment's arguments unchanged. Both initData and initView read
        // its "appId" string, which may be absent.
        fun newInstance(bundle: Bundle?): AppletSettingFragment {
            return AppletSettingFragment().apply {
                arguments=bundle
            }
        }
    }
    override fun initData() {
        viewModel.queryAuthorities(arguments?.getString("appId"))
    }

    override fun initView() {
        setupToolbar()
        val appId=arguments?.getString("appId")

        // 设置RecyclerView
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // The handler keeps the appId read here, and every later toggle uses that value rather
        // than rereading the arguments.
        adapter.checkedChangeListener = AuthSwitchHandler(appId)
    }

    /**
     * 权限开关状态变更处理
     * 当用户切换权限开关时，根据开关状态显示确认对话框或直接取消权限
     */
    private inner class AuthSwitchHandler(private val appId:String?):(ECAuthorityStrategyBean,SwitchCompat,Boolean)->Unit{

        override fun invoke(
            authority: ECAuthorityStrategyBean,
            switch: SwitchCompat,
            isChecked: Boolean
        ) {
            handleAuthToggle(authority, switch, isChecked)
        }
        /**
         * 处理权限开关切换
         * @param authority 权限策略对象
         * @param switch 权限开关
         * @param isChecked 开关是否选中
         */
        private fun handleAuthToggle(
            authority: ECAuthorityStrategyBean,
            switch: SwitchCompat,
            isChecked: Boolean
        ) {
            // The key joins apiName and methodName. For example, apiName "location" and methodName
            // "get" give "ec_authority_location.get".
            val dbKey = "ec_authority_${authority.apiName}.${authority.methodName}"

            if (isChecked) {
                // 开启权限时显示确认对话框
                val builder = PermissionDialog.Builder(context).apply {
                    setTitle(authority.title)
                    setContent(authority.content)
                    // Allow stores "1". The dialog's cancel button stores "0" and unchecks the
                    // switch once that write succeeds.
                    setAllowListener { dialog, which -> onConfirmEnable(this@AppletSettingFragment, appId, dbKey, switch, dialog, which) }
                    setCancelListener { dialog, which -> onConfirmDisable(this@AppletSettingFragment, appId, dbKey, switch, dialog, which) }
                }

                builder.create().apply {
                    // Cancelling the dialog, rather than pressing one of its buttons, only
                    // unchecks the switch and writes nothing to storage.
                    setOnCancelListener { dialog -> onDismissRestoreSwitch(switch, dialog) }
                    show()
                }

            } else {
                // 关闭权限时直接执行取消授权
                lifecycleScope.launch {
                    // The write runs inside a flow that is collected at once. Any exception thrown
                    // by create or insert, including one from appId!!, goes to catch instead of
                    // ending the coroutine with an error.
                    flow{
                        JsonDbRepository.create(appId!!).insert(dbKey,"0")
                        emit(Unit)
                    }
                        .catch {
                            // 操作失败时关闭开关
                            switch.isChecked = false
                        }.collect{}
                }

            }
        }

        private fun onConfirmEnable(
            fragment: AppletSettingFragment,
            appId: String?,
            dbKey: String,
            switch: SwitchCompat,
            dialog: DialogInterface,
            which: Int
        ) {
            // The coroutine runs in the fragment's lifecycleScope, so it is cancelled if the
            // fragment is destroyed before the write finishes.
            fragment.lifecycleScope.launch {
                flow{
                    // Stores "1". If this fails, the catch unchecks the switch so the list does
                    // not show an authority that was never saved.
                    JsonDbRepository.create(appId!!).insert(dbKey,"1")
                    emit(Unit)
                }
                    .catch {
                        // 操作失败恢复开关状态
                        switch.isChecked = false
                    }.collect{}
            }
        }

        private fun onConfirmDisable(
            fragment: AppletSettingFragment,
            appId: String?,
            dbKey: String,
            switch: SwitchCompat,
            dialog: DialogInterface,
            which: Int
        ) {
            fragment.lifecycleScope.launch {
                flow{
                    JsonDbRepository.create(appId!!).insert(dbKey,"0")
                    emit(Unit)
                }
                    .catch {
                        // 操作失败时打印异常
                        it.printStackTrace()
                    }.collect{
                        // The switch is unchecked only after the "0" write emits. A failed write
                        // only prints the stack trace and leaves the switch as it was.
                        switch.isChecked = false
                    }
            }
        }

        private fun onDismissRestoreSwitch(
            switch: SwitchCompat,
            dialog: DialogInterface
        ) {
            switch.isChecked = false
        }
    }

    override fun observeData() {
        // The fragment itself is the lifecycle owner here, and each list that arrives replaces the
        // adapter's data.
        viewModel.authorityBeans.observe(this){
            onAuthoritiesChanged(it)
        }

    }

    /**
     * 数据变化处理
     * @param authorities 权限策略列表
     */
    private fun onAuthoritiesChanged(authorities: List<Pair<ECAuthorityStrategyBean, String>>) {
        // On an empty list only the visibility changes, so the adapter keeps whatever items it
        // held before.
        if (authorities.size > 0) {
            // 更新适配器数据
            adapter.setList(authorities)
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else {
            // 显示空状态布局
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * 设置工具栏
     * 配置工具栏标题、背景色和返回按钮
     */
    private fun setupToolbar() {
        toolbarHelper.setToolbarBackgroundColor(Color.WHITE)
        toolbarHelper.setNavVisible(true)
        toolbarHelper.setTitle(getString(R.string.ec_settings))
        val view = ECPrimeAuxiliaryView(
            context,
            false, true, true)
        // The left button pops the page only when the host activity is an ECWebActivity. In any
        // other activity the tap does nothing.
        view.setOnLeftListener {
            activity.let {
                if (it is ECWebActivity) {
                    it.pop()
                }
            }
        }
        toolbarHelper.addLinearView(view,R.id.toolbar_left_a)
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(false, true, false, true, false)
    }
}
