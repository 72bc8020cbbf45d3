/*
 * Shows a RecyclerView in a PopupWindow that drops down below an anchor view. Builder takes the
 * context, the anchor and an adapter. It builds the list with a LinearLayoutManager and passes it
 * to the private constructor as the window's content. show and dismiss then open and close that
 * one window.
 */
package app.core.bridge.ui.widget.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that drops down under its anchor view; a tap outside closes it.
 */
class ListPopup private constructor(private val anchor: View, content: View) {

    /**
     * Both sizes wrap the list's content. The last argument makes the window focusable, and
     * isOutsideTouchable lets a tap outside close it.
     */
    private val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
    }

    fun show() {
        window.showAsDropDown(anchor)
    }

    fun dismiss() {
        window.dismiss()
    }

    class Builder(private val context: Context, private val anchor: View) {
        private var adapter: RecyclerView.Adapter<*>? = null

        fun attach(adapter: RecyclerView.Adapter<*>) = apply { this.adapter = adapter }

        fun build(): ListPopup {
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            // If attach was never called the adapter stays null, so the list is empty.
            list.adapter = adapter
            return ListPopup(anchor, list)
        }
    }
}
