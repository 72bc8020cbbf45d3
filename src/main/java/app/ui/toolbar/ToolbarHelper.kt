/*
 * Edits the views of one ToolbarBinding according to a PageSettings. Construction runs
 * initToolbar, which sets container visibility, the status-bar spacer height and the status bar
 * view. Left-side items pass through addIconView, then addLinearView, then attachView and are
 * appended to leftContainer; right-side items pass through addRightTextView, then addRightView,
 * then insertLeftView and are inserted at index 0 of rightContainer. Both insert paths first
 * remove a view that already carries the same id, so repeating a call with one id replaces the
 * item rather than duplicating it. The title and subtitle setters remove the center extra view
 * before showing their text.
 */
package app.ui.toolbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintSet
import app.common.device.DensityUtil
import app.common.device.KeyboardUtil
import app.ui.binding.ToolbarBinding
import app.frame.page.web.settings.PageSettings
import com.quaralia.base.mvvm.R

/**
 * Description::工具栏操作工具类
 */
open class ToolbarHelper(@get:JvmName("toolbarBinding") val toolbarBinding: ToolbarBinding, private val pageSettingsBean: PageSettings) {

    /**
     * Runs during construction, so the binding and settings are applied as soon as the helper
     * exists.
     */
    init {
        initToolbar()
    }

    /**
     * 添加图片按钮到导航模块
     *
     * @param resId    图片资源
     * @param viewId   控件id
     */
    open fun addIconView(@DrawableRes resId: Int, @IdRes viewId: Int): ImageView {
        val imageView = ImageView(toolbarBinding.root.context)
        imageView.setBackgroundColor(Color.TRANSPARENT)
        imageView.setImageResource(resId)
        // Adds 5dp of padding on every side of the icon.
        imageView.setPadding(
            DensityUtil.dpToPx(5f),
            DensityUtil.dpToPx(5f),
            DensityUtil.dpToPx(5f),
            DensityUtil.dpToPx(5f)
        )
        addLinearView(imageView, viewId)
        return imageView
    }

    /**
     * 添加Linear View
     */
    open fun addLinearView(view: View, @IdRes viewId: Int): View {
        // Existing LinearLayout params on the view are kept; otherwise it gets wrap_content in
        // both directions.
        val params = if (view.layoutParams is LinearLayout.LayoutParams) {
            view.layoutParams as LinearLayout.LayoutParams
        } else {
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return attachView(view, viewId, params)
    }

    /**
     * 在左侧容器中添加view
     *
     * @param view   控件
     * @param viewId 控件id
     * @return View
     */
    open fun attachView(view: View, @IdRes viewId: Int, params: ViewGroup.LayoutParams): View {
        // The id is set first so a later call with the same id can find this view and replace it.
        view.id = viewId
        // 先删除已有的view
        val existView = toolbarBinding.leftContainer.findViewById<View>(viewId)
        if (existView != null) {
            toolbarBinding.leftContainer.removeView(existView)
        }
        toolbarBinding.leftContainer.addView(view, params)
        return view
    }

    /**
     * 添加textView到导航模块
     * @param textId    文字资源
     * @param viewId   控件id
     * @param width    指定的宽度，若为空则使用wrapContent
     * @param textColor    文字的颜色
     */
    open fun addRightTextView(
        @StringRes textId: Int,
        @IdRes viewId: Int,
        width: Float? = null,
        textColor: Int? = null
    ): TextView {
        val textView = TextView(toolbarBinding.root.context)
        textView.setText(textId)
        // A null color leaves the TextView's default text color.
        if (textColor != null) {
            textView.setTextColor(textColor)
        }
        addRightView(textView, viewId, width)
        return textView
    }

    /**
     * 添加textView到导航模块
     * @param textString    文字
     * @param viewId   控件id
     * @param width    指定的宽度 若为空则为wrapContent
     * @param textColor    文字的颜色
     */
    open fun addRightTextView(
        textString: String?,
        @IdRes viewId: Int,
        width: Float? = null,
        textColor: Int? = null
    ): TextView {
        // Same as the resource overload, but takes the text directly.
        val textView = TextView(toolbarBinding.root.context)
        textView.text = textString
        if (textColor != null) {
            textView.setTextColor(textColor)
        }
        addRightView(textView, viewId, width)
        return textView
    }


    /**
     * 在右侧容器中添加view
     *
     * @param view   控件
     * @param viewId 控件id
     * @return View
     */
    open fun insertLeftView(view: View, @IdRes viewId: Int, params: ViewGroup.LayoutParams): View {
        view.id = viewId
        // 先删除已有的view
        val existView = toolbarBinding.rightContainer.findViewById<View>(viewId)
        if (existView != null) {
            toolbarBinding.rightContainer.removeView(existView)
        }
        // 添加到第一位
        toolbarBinding.rightContainer.addView(view, 0, params)
        return view
    }

    /**
     * 添加到右侧容器
     *
     * @param view     控件
     * @param viewId   控件id
     * @param width    指定的宽度 若为空则为wrapContent
     */
    open fun addRightView(view: View, @IdRes viewId: Int, width: Float? = null): View {
        // width is used only when the view has no LinearLayout params yet; it is given in dp and
        // converted, so width 48f becomes DensityUtil.dpToPx(48f) pixels.
        val params = if (view.layoutParams is LinearLayout.LayoutParams) {
            view.layoutParams as LinearLayout.LayoutParams
        } else {
            LinearLayout.LayoutParams(
                if (width == null) ViewGroup.LayoutParams.WRAP_CONTENT else DensityUtil.dpToPx(width),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return insertLeftView(view, viewId, params)
    }

    open fun setNavVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden nav layout takes up no space.
        toolbarBinding.navLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 初始化返回按钮
     */
    open fun bindBackButton(activity: Activity?) {
        // The fixed id toolbar_left_a means a second call replaces the first back button; with a
        // null activity the click does nothing.
        addIconView(R.drawable.ic_toolbar_back, R.id.toolbar_left_a).setOnClickListener {
            // 点击后退按钮触发的事件
            activity?.onBackPressed()
        }
    }

    fun getToolbarBinding(): ToolbarBinding {
        return toolbarBinding
    }

    /**
     * 删除toolbar额外的内容
     */
    open fun removeCenterExtraView() {
        toolbarBinding.centerLayout.run {
            // Looked up by the fixed toolbar_center_extra id inside centerLayout.
            val existView = findViewById<View>(R.id.toolbar_center_extra)
            removeView(existView)
        }
    }

    /**
     * 设置标题栏颜色
     */
    open fun setToolbarBackgroundColor(color: Int) {
        toolbarBinding.toolbarLayout.setBackgroundColor(color)
    }

    /**
     * 设置状态栏颜色
     */
    open fun setStatusBarColor(color: Int) {
        toolbarBinding.statusBarView.setBackgroundColor(color)
    }


    /**
     * 设置二级标题内容
     */
    open fun setSubTitle(text: CharSequence?): TextView {
        removeCenterExtraView()
        // Visibility is forced on each call, so the subtitle shows even if the layout starts it
        // hidden.
        toolbarBinding.toolbarSubTitle.visibility = View.VISIBLE
        toolbarBinding.toolbarSubTitle.text = text
        return toolbarBinding.toolbarSubTitle
    }

    /**
     * 设置标题内容
     */
    open fun setTitle(text: CharSequence?): TextView {
        removeCenterExtraView()
        toolbarBinding.toolbarTitle.visibility = View.VISIBLE
        toolbarBinding.toolbarTitle.text = text
        // Returned so callers can style the title further.
        return toolbarBinding.toolbarTitle
    }

    /**
     * 初始化toolbar配置
     */
    fun initToolbar() {
        // 工具条是否需要显示
        if (!pageSettingsBean.isToolbarVisible) {
            toolbarBinding.leftContainer.run {
                visibility = View.GONE
            }
            toolbarBinding.rightContainer.run {
                visibility = View.GONE
            }
            toolbarBinding.centerLayout.run {
                visibility = View.GONE
            }
            toolbarBinding.navLayout.visibility = View.GONE
        } else {
            // Only the hidden branch touches navLayout; this branch leaves it as the layout or
            // setNavVisible set it.
            toolbarBinding.leftContainer.run {
                visibility = View.VISIBLE
            }
            toolbarBinding.rightContainer.run {
                visibility = View.VISIBLE
            }
            toolbarBinding.centerLayout.run {
                visibility = View.VISIBLE
            }
        }

        // Clones the toolbar layout's constraints, changes the spacer height, then applies them
        // back.
        ConstraintSet().run {
            clone(toolbarBinding.toolbarLayout)
            // 状态栏是否覆盖(动态修改状态栏占位View的高度)
            if (pageSettingsBean.isStatusBarOverlay) {
                // Overlay mode reserves exactly the status bar height; otherwise the spacer
                // collapses to 0.
                constrainHeight(
                    R.id.status_bar_margin_view,
                    KeyboardUtil.getStatusBarHeight(toolbarBinding.root.context)
                )
            } else {
                constrainHeight(R.id.status_bar_margin_view, 0)
            }
            applyTo(toolbarBinding.toolbarLayout)
        }

        // 如果viewRoot环绕着系统布局，则不需要显示状态栏
        toolbarBinding.statusBarView.run {
            // Example: overlay on with fitsSystemWindows false shows the view; overlay on with
            // fitsSystemWindows true, or overlay off, hides it.
            visibility = if (pageSettingsBean.isStatusBarOverlay && !toolbarBinding.root.fitsSystemWindows) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
