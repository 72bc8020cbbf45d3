/*
 * Lists the pending maintenance notices from NoticeManager in a RecyclerView, and on confirm asks
 * MaintenanceViewModel to mark them read before dismissing. Width is fixed at 90% of the screen.
 * Height follows the content, but a global layout listener caps it at 80% of screen height and
 * gives the list whatever space is left under the title. The adapter is built by ComponentFactory
 * from the name "WplMaintenanceNoticeAdapter" and the current notice list, and the view model is
 * scoped to this dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaralia.app.R
import com.quaralia.valvirio.features.helpercenter.WplMaintenanceNoticeAdapter
import app.ui.binding.MaintenanceNoticeDialogBinding
import app.popup.BaseDialog
import app.common.AppContext
import app.valvirio.auth.NoticeManager
import app.core.main.component.factory.ComponentFactory

open class MaintenanceNoticeDialog: BaseDialog() {
    private lateinit var binding: MaintenanceNoticeDialogBinding
    private var adapter: WplMaintenanceNoticeAdapter? = null
    private val viewModel by lazy {
        ViewModelProvider(this)[MaintenanceViewModel::class.java]
    }

    // 限制弹窗高度不超过屏幕高度的 80%，列表占用剩余高度
    private fun adjustHeight(lp: WindowManager.LayoutParams, window: Window) {
        // On a 2000 px tall screen the cap is 1600; if the root lays out at 1800, the window
        // becomes 1600 and the list gets 1600 minus the title height.
        val screenHeight = AppContext.application.resources.displayMetrics.heightPixels * 0.8f
        if (binding.root.height > screenHeight) {
            lp.height = screenHeight.toInt()
            window.attributes = lp

            binding.rvNotice.layoutParams.height = lp.height - binding.tvTitle.height
        }
    }

    private fun onConfirmClick(view: View) {
        viewModel.markNoticesRead()
        dismiss()
    }

    override fun initSize() {
        dialogWidth = AppContext.application.resources.displayMetrics.widthPixels * 0.9f
    }

    override fun initView(rootView: View) {
        val window = dialog?.window
        if (window != null) {
            val attributes = window.attributes
            attributes.windowAnimations = R.style.Animation_AppCompat_Dialog
            window.attributes = attributes

            // The listener is not removed here, so it runs on every layout pass, and adjustHeight
            // acts only while the root is taller than the cap.
            binding.root.viewTreeObserver.addOnGlobalLayoutListener {
                adjustHeight(attributes, window)
            }
        }

        binding.rvNotice.layoutManager = LinearLayoutManager(context)
        binding.rvNotice.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // The custom divider drawable is applied only when a context is available; otherwise
            // the decoration keeps its default divider.
            context?.let { ContextCompat.getDrawable(it, R.drawable.wpl_divider_12) }?.let {
                setDrawable(it)
            }
        })
        // The cast is nullable, so if the factory returns null the list is left without an
        // adapter.
        adapter = ComponentFactory.create("WplMaintenanceNoticeAdapter", NoticeManager.maintenances) as WplMaintenanceNoticeAdapter?
        binding.rvNotice.adapter = adapter

        binding.btnConfirm.setOnClickListener {
            onConfirmClick(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MaintenanceNoticeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    open fun showDialog(fm: FragmentManager) {
        show(fm, "maintain_dialog")
    }
}
