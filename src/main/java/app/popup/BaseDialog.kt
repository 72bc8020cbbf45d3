package app.popup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * A dialog page: the subclass builds its view, [initView] wires it once it exists, and
 * [initSize] gives the window's width and height in px (0 keeps the window's own size).
 */
abstract class BaseDialog : DialogFragment() {

    var dialogWidth = 0f
    var dialogHeight = 0f

    abstract fun initSize()

    abstract fun initView(rootView: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        initSize()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        if (dialogWidth > 0) params.width = dialogWidth.toInt()
        if (dialogHeight > 0) params.height = dialogHeight.toInt()
        window.attributes = params
    }
}
