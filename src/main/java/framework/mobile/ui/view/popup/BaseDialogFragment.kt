/*
 * Base for dialog fragments. onCreate runs initParams and then initSize, so a subclass sets
 * layoutRes and the pixel sizes before the view is inflated. onViewCreated hands the root view to
 * initView and then to the one-argument hook, and onStart sizes the dialog window.
 */
package framework.mobile.ui.view.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * 弹窗基类：子类在 initParams 中给出布局与尺寸（像素，0 为自适应），在 initView 中绑定视图
 */
open class BaseDialogFragment : DialogFragment() {
    var layoutRes: Int = 0
    var dialogWidth: Float = 0f
    var dialogHeight: Float = 0f

    open fun initParams() {}

    open fun initSize() {}

    open fun initView(view: View) {}

    open fun onViewCreated(rootView: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        initSize()
    }

    /**
     * A layoutRes of 0 leaves building the view to DialogFragment's own onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutRes != 0) inflater.inflate(layoutRes, container, false) else super.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        onViewCreated(view)
    }

    override fun onStart() {
        super.onStart()
        // A size of 0 or below becomes WRAP_CONTENT, and any other size is cut to whole pixels, so
        // 320.9f gives 320.
        dialog?.window?.let { window ->
            val width = if (dialogWidth > 0) dialogWidth.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            val height = if (dialogHeight > 0) dialogHeight.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)
        }
    }
}
