/*
 * Builds the app's configured dialogs from plain data and callbacks, so callers don't wire each
 * dialog type by hand. The menu and single-choice builders wrap the caller's item listener so
 * every tap also dismisses. The list builders pass their values straight to ToolDialog setters.
 * createRecyclerDialog puts a multi-select list inside a MessageDialog. Its button callbacks get
 * the adapter's selected positions as read at click time.
 */
package app.ui.dialog2

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.web.chrome2.model.ToolItem
import java.util.HashSet
import com.chad.library.adapter.base.listener.OnItemClickListener

object DialogFactory {


    fun createBottomMenu(
        context: Context,
        datas: List<String>,
        itemClick: OnItemClickListener?,
        actionClick: View.OnClickListener?
    ): BottomMenuDialog {
        val dialog = BottomMenuDialog(context)
        dialog.setItems(datas)
        // After the caller's handler, every item tap dismisses the dialog, even when itemClick is
        // null.
        dialog.setItemListener { adapter, view, position ->
            itemClick?.onItemClick(adapter, view, position)
            dialog.dismiss()
        }
        dialog.setClickListener(actionClick)
        return dialog
    }

    /**
     * Each argument, including nulls, is forwarded to the matching ToolDialog setter. Only the top
     * items are set here, never the bottom items.
     */
    fun createListDialog(
        context: Context,
        positiveText: CharSequence? = null,
        bigImage: String? = null,
        detailUrl: String? = null,
        datas: List<ToolItem>,
        cancelListener: View.OnClickListener? = null,
        positiveListener: View.OnClickListener? = null
    ): ToolDialog {
        val dialog = ToolDialog(context)
        dialog.setConfirmText(positiveText)
        dialog.setImageUrl(bigImage)
        dialog.setDetailUrl(detailUrl)
        dialog.setTopItems(datas)
        dialog.setConfirmListener(positiveListener)
        dialog.setCancelListener(cancelListener)
        return dialog
    }

    fun createListDialogWithExtras(
        context: Context,
        positiveText: CharSequence? = null,
        bigImage: String? = null,
        datas: List<ToolItem>,
        bigDatas:List<ToolItem>?,
        cancelListener: View.OnClickListener? = null,
        positiveListener: View.OnClickListener? = null
    ): ToolDialog {
        val dialog = ToolDialog(context)
        dialog.setConfirmText(positiveText)
        dialog.setImageUrl(bigImage)
        // This variant always clears the detail URL. It adds a second, bottom item list, which
        // createListDialog does not set.
        dialog.setDetailUrl(null)
        dialog.setTopItems(datas)
        dialog.setBottomItems(bigDatas)
        dialog.setConfirmListener(positiveListener)
        dialog.setCancelListener(cancelListener)
        return dialog
    }

    /**
     * Selection lives in the MultiSelectAdapter, not the dialog. The button callbacks receive the
     * dialog, the adapter and the set of positions selected at the moment of the click.
     */
    fun createRecyclerDialog(
        context: Context,
        header: CharSequence? = null,
        datas: List<String>?,
        defaultPositions: List<Int>? = null,
        layoutManager: RecyclerView.LayoutManager? = null,
        itemClick: ((MultiSelectAdapter, Int) -> Boolean)? = null,
        positiveText: CharSequence? = null,
        positiveClick: ((MessageDialog, MultiSelectAdapter, HashSet<Int>) -> Unit)? = null,
        negativeText: CharSequence? = null,
        negativeClick: ((MessageDialog, MultiSelectAdapter, HashSet<Int>) -> Unit)? = null
    ): MessageDialog {
        val adapter = MultiSelectAdapter()
        adapter.setList(datas?.toMutableList())
        // When itemClick returns true, it consumes the tap and the selection is left unchanged. A
        // false or null result toggles the tapped position.
        adapter.setOnItemClickListener { _, _, position ->
            if (itemClick?.invoke(adapter, position) == true) {
                return@setOnItemClickListener
            }
            adapter.toggleSelection(position)
        }
        // Each default position goes through the same toggleSelection call as a tap, once per list
        // entry. This runs before any view exists.
        if (!defaultPositions.isNullOrEmpty()) defaultPositions.forEach { adapter.toggleSelection(it) }
        val dialog = MessageDialog(context)
        dialog.setHeader(header)

        // 创建RecyclerView
        val recyclerView = RecyclerView(context)
        // With no layout manager given, the list is a vertical LinearLayoutManager.
        recyclerView.layoutManager = (layoutManager ?: LinearLayoutManager(context))
        recyclerView.adapter = (adapter)

        // 将RecyclerView添加到MessageDialog
        dialog.addCustomView(recyclerView)

        // MessageDialog hides this button when positiveText is null or empty. When it is shown,
        // the dialog dismisses itself after positiveClick returns.
        dialog.setPositiveButton(positiveText) {
            positiveClick?.invoke(it, adapter, adapter.getSelectedPositions())
        }
        // The negative button does not dismiss on its own, so negativeClick has to dismiss the
        // dialog if it should close.
        dialog.setNegativeButton(negativeText) {
            negativeClick?.invoke(it, adapter, adapter.getSelectedPositions())
        }
        return dialog
    }

    fun createSingleChoiceDialog(
        context: Context,
        datas: List<String>,
        itemClick: OnItemClickListener? = null,
        actionClick: View.OnClickListener? = null
    ): SingleSelectDialog {
        val dialog = SingleSelectDialog(context)
        dialog.setItems(datas)
        // Each item tap dismisses after forwarding to itemClick.
        dialog.setItemClickListener { adapter, view, position ->
            itemClick?.onItemClick(adapter, view, position)
            dialog.dismiss()
        }
        dialog.setCloseListener(actionClick)
        return dialog
    }

    /**
     * Same as createSingleChoiceDialog, but it also sets a title and a layout manager. Both are
     * passed through even when null.
     */
    fun createMenuDialog(
        context: Context,
        title: CharSequence?,
        layoutManager: RecyclerView.LayoutManager?,
        datas: List<String>,
        itemClick: OnItemClickListener?,
        cancelClick: View.OnClickListener?
    ): SingleSelectDialog {
        val dialog = SingleSelectDialog(context)
        dialog.setItems(datas)
        dialog.setTitle(title)
        dialog.setLayoutManager(layoutManager)
        // Each tap dismisses after forwarding to itemClick. Closing is wired separately through
        // cancelClick.
        dialog.setItemClickListener { adapter, view, position ->
            itemClick?.onItemClick(adapter, view, position)
            dialog.dismiss()
        }
        dialog.setCloseListener(cancelClick)
        return dialog
    }


}
