/*
 * Shows a bottom sheet with two horizontal rows of ToolItem cells, an optional preview image, a
 * provider line, a blinking reminder strip and confirm and cancel buttons. Callers fill it through
 * chained setters that each return the dialog. Tapping a cell dismisses the sheet first and then
 * runs the item's action, while confirm and cancel run their listener first and then dismiss.
 * remindAnimator is shared state: setRemindList creates and starts it, and dismiss,
 * onDetachedFromWindow and an empty remind list cancel it.
 */
package app.ui.dialog2

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.applet.databinding.ToolDialogBinding
import app.common.AppContext
import app.common.device.DensityUtil
import app.delegate.DelegatorHub
import app.web.chrome2.model.ToolItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaralia.ec.R

/**
 * 底部工具菜单弹窗
 */
class ToolDialog(context: Context?) : AppCompatDialog(context) {
    /**
     * Inflated on first access at setContentView in init; the window settings made before that do
     * not touch the binding.
     */
    private val binding by lazy { ToolDialogBinding.bind(View.inflate(context, R.layout.ec_dialog_tool, null)) }

    private val topAdapter = ToolAdapter()
    private val bottomAdapter = ToolAdapter()
    private var cancelListener: View.OnClickListener? = null
    private var confirmListener: View.OnClickListener? = null
    private var remindAnimator: ObjectAnimator? = null

    init {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.ec_BottomAnimStyle)
            setGravity(Gravity.BOTTOM)
            decorView?.setPadding(0, 0, 0, 0)
        }

        setContentView(binding.root)

        // Full width, so the sheet spans the bottom edge, while the height wraps the rows and the
        // optional sections.
        window?.apply {
            val layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }

        binding.rvTop.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvBottom.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvTop.adapter = topAdapter
        binding.rvBottom.adapter = bottomAdapter

        topAdapter.setOnItemClickListener { adapter, view, position -> onTopItemClick(adapter, view, position) }
        bottomAdapter.setOnItemClickListener { adapter, view, position -> onBottomItemClick(adapter, view, position) }
        binding.tvConfirm.setOnClickListener { onConfirmClick(it) }
        binding.tvCancel.setOnClickListener { onCancelClick(it) }
    }

    private fun onTopItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = topAdapter.data[position]
        // dismiss runs before the action, so whatever the action opens appears after this sheet
        // has started closing and its reminder blink has been cancelled.
        dismiss()
        item.action?.invoke()
    }

    private fun onBottomItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = bottomAdapter.data[position]
        dismiss()
        item.action?.invoke()
    }

    /**
     * Unlike item taps, the listener runs before dismiss, so it still sees the dialog showing.
     */
    private fun onConfirmClick(v: View) {
        confirmListener?.onClick(v)
        dismiss()
    }

    private fun onCancelClick(v: View) {
        cancelListener?.onClick(v)
        dismiss()
    }

    /**
     * Cancels the infinite reminder blink on every close path that goes through this method, then
     * dismisses as usual.
     */
    override fun dismiss() {
        remindAnimator?.cancel()
        super.dismiss()
    }

    fun setCancelListener(l: View.OnClickListener?): ToolDialog {
        cancelListener = l
        return this
    }

    @SuppressLint("SetTextI18n")
    fun setRemindList(list: List<Pair<Int, String>>): ToolDialog {
        // Walks backwards because removing a child shifts the later indices. Only ImageView
        // children from an earlier call are removed, so tvRemind and any other non-image child
        // stay.
        for (i in binding.llRemind.childCount - 1 downTo 0) {
            val oldView = binding.llRemind.getChildAt(i)
            if (oldView is ImageView) {
                binding.llRemind.removeView(oldView)
            }
        }

        // An empty list stops the blink and hides the whole strip.
        if (list.isNullOrEmpty()) {
            remindAnimator?.cancel()
            binding.llRemind.visibility = View.GONE
        } else {
            val builder = StringBuilder()
            list.forEach { pair ->
                builder.append(pair.second)
                // Each icon is inserted at index 0, so the icons end up in reverse list order
                // ahead of the text. For example, with [(a, "X"), (b, "Y")] the strip shows icon
                // b, then icon a, then the text "XY" followed by the ec_ing string.
                binding.llRemind.addView(ImageView(context).apply {
                    setImageResource(pair.first)
                    setColorFilter(Color.WHITE)
                }, 0, ViewGroup.LayoutParams(DensityUtil.dp2px(17f), DensityUtil.dp2px(17f)))
            }
            builder.append(AppContext.application.getString(R.string.ec_ing))
            binding.tvRemind.text = builder.toString()
            // Built only once and reused across calls. It pulses llRemind's alpha from 0.2 to 1
            // and back, one second each way, until it is cancelled.
            if (remindAnimator == null) {
                remindAnimator = ObjectAnimator.ofFloat(binding.llRemind, "alpha", 0.2f, 1f).apply {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    duration = 1000
                }
            }
            // Skips start when the animator is already running, so repeated calls do not restart
            // the pulse at 0.2.
            if (remindAnimator?.isRunning != true) {
                remindAnimator?.start()
            }
            binding.llRemind.visibility = View.VISIBLE
        }
        return this
    }


    fun setImageUrl(url: String?): ToolDialog {
        // The url goes to the image engine even when it is null or empty; the visibility below
        // hides the view in that case. If no imageEngineDelegator is set, the safe call skips
        // loading, but a non-empty url still makes the view visible.
        DelegatorHub.imageEngineDelegator?.displayImage(context, url, binding.ivImage, null, null)

        binding.ivImage.visibility = if (url.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        return this
    }

    /**
     * Cancels again on detach, so the animator also stops when the window goes away without this
     * class's dismiss.
     */
    override fun onDetachedFromWindow() {
        remindAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    //详情地址为空或来自 appkey 时不显示网页来源
    fun setDetailUrl(detailUrl: String?): ToolDialog {
        if (detailUrl.isNullOrEmpty()) {
            binding.layoutNoDetail.visibility = View.VISIBLE
            binding.tvProvider.visibility = View.GONE
        } else {
            if (detailUrl.contains("showh5detailfromappkey")) {
                binding.layoutNoDetail.visibility = View.VISIBLE
                binding.tvProvider.visibility = View.GONE
            } else {
                binding.layoutNoDetail.visibility = View.GONE
                binding.tvProvider.visibility = View.VISIBLE
                // The host label is written only for http or https urls; for other schemes
                // tvProvider is shown with whatever text it already held. The label names
                // uri.host.
                if (detailUrl.startsWith("http:") || detailUrl.startsWith("https:")) {
                    try {
                        val uri = Uri.parse(detailUrl)
                        binding.tvProvider.text = "网页由${uri.host}提供"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return this
    }


    fun setBottomItems(list: List<ToolItem>?): ToolDialog {
        // Makes a mutable copy, or passes null through, just as setTopItems does for the top row.
        bottomAdapter.setNewData(list?.toMutableList())
        return this
    }

    fun setTopItems(list: List<ToolItem>?): ToolDialog {
        topAdapter.setNewData(list?.toMutableList())
        return this
    }

    fun setConfirmText(text: CharSequence?): ToolDialog {
        binding.tvConfirm.text = text
        // A null or empty text hides the confirm button entirely, so it can no longer be clicked.
        binding.tvConfirm.visibility = if (text.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        return this
    }

    fun setConfirmListener(listener: View.OnClickListener?): ToolDialog {
        confirmListener = listener
        return this
    }
}
