/*
 * Shows a bottom-anchored, full-width dialog that lists strings through a SingleSelectAdapter,
 * with a title and a close button. Callers configure it through chained setters, and each one
 * returns the dialog. Item clicks go straight to the adapter's listener, while the close button
 * runs the optional close listener before it dismisses. When no layout manager is given, the list
 * falls back to a new LinearLayoutManager.
 */
package app.ui.dialog2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.applet.databinding.SingleSelectDialogBinding
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.quaralia.ec.R

class SingleSelectDialog(context: Context?) : AppCompatDialog(context) {

    /**
     * Inflated lazily the first time it is used, which is the setContentView call in init.
     */
    private val binding by lazy { SingleSelectDialogBinding.bind(View.inflate(context, R.layout.ec_select_single_dialog, null)) }

    private val adapter = SingleSelectAdapter()

    private var layoutManager: RecyclerView.LayoutManager? = null

    private var closeListener: View.OnClickListener? = null

    init {

        setContentView(binding.root)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.ec_BottomAnimStyle)
            setGravity(Gravity.BOTTOM)
            decorView?.setPadding(0, 0, 0, 0)
        }

        window?.apply {
            val layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }

        // layoutManager is still null while init runs, so this always installs the default;
        // setLayoutManager replaces it later.
        binding.rvList.layoutManager = layoutManager ?: LinearLayoutManager(context)
        binding.rvList.adapter = adapter

        binding.ivClose.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(v: View) {
        // The caller's close listener, if any, runs before the dialog dismisses.
        closeListener?.onClick(v)
        dismiss()
    }

    fun setCloseListener(listener: View.OnClickListener?): SingleSelectDialog {
        closeListener = listener
        return this
    }


    /**
     * An item click neither dismisses the dialog nor changes the adapter's selectedPosition; any
     * such reaction is left to the listener.
     */
    fun setItemClickListener(listener: OnItemClickListener): SingleSelectDialog {
        adapter.setOnItemClickListener(listener)
        return this
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?): SingleSelectDialog {
        this.layoutManager = layoutManager
        binding.rvList.layoutManager = layoutManager ?: LinearLayoutManager(context)
        return this
    }

    fun setItems(items: List<String>?): SingleSelectDialog {
        // A null list is passed on as null. Otherwise a mutable copy is made, so later changes to
        // the caller's list do not reach the rows.
        adapter.setNewData(items?.toMutableList())
        return this
    }

    fun setTitleText(title: CharSequence?): SingleSelectDialog {
        binding.tvTitle.text = title
        // A null or empty title hides the view, so no blank title row is left.
        binding.tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }



}
