/*
 * Shows a list of strings in a full-width dialog at the bottom of the screen, with a separate
 * action view under the list. The content view, window setup and adapter are wired during
 * construction. The chainable setters therefore just feed the existing MenuAdapter or store the
 * action listener, and can be called in any order before or after show().
 */
package app.ui.dialog2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.EcMenuDialogBinding
import app.ui.dialog2.MenuAdapter
import com.quaralia.ec.R
import androidx.appcompat.app.AppCompatDialog
import com.chad.library.adapter.base.listener.OnItemClickListener

class BottomMenuDialog(context: Context?) : AppCompatDialog(context) {
    private val adapter: MenuAdapter = MenuAdapter()
    private var clickListener: View.OnClickListener? = null
    /**
     * The binding is first read in init, so the layout is inflated during construction rather than
     * on first use.
     */
    private val binding by lazy {
        EcMenuDialogBinding.bind(View.inflate(getContext(), R.layout.ec_menu_dialog, null))
    }

    init {
        setContentView(binding.root)
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.ec_BottomAnimStyle)
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0,0,0,0)
        }

        window?.let {
            // Assigning the attributes back is what makes the MATCH_PARENT width take effect.
            it.attributes = window?.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@BottomMenuDialog.context)
            adapter = this@BottomMenuDialog.adapter
        }
        // The stored listener is read at tap time, so setClickListener works after construction.
        // The dialog dismisses even when no listener is set.
        binding.actionView.setOnClickListener { clickListener?.onClick(it);  dismiss() }
    }

    fun setItems(datas: List<String>?): BottomMenuDialog {
        // A null list is passed to the adapter as null, not as an empty list.
        adapter.setList(datas?.toMutableList())
        return this
    }

    fun setItemListener(listener: OnItemClickListener): BottomMenuDialog {
        adapter.setOnItemClickListener(listener)
        return this
    }

    fun setClickListener(listener: View.OnClickListener?): BottomMenuDialog {
        clickListener = listener
        return this
    }


}
