/*
 * Shows pinned messages in a dimmed full-window popup where an item can be dragged; an item
 * dropped past a boundary view is hidden and reported to OnItemReachedTopListener. A long press,
 * detected by TopMessageTouchHelper through RecyclerGestureHandler's gesture detector, starts the
 * drag, because ItemTouchHelper's own long-press drag is off. The ItemTouchHelper callback keeps a
 * swiping flag, set when the drop animation is requested and cleared in clearView or after one
 * report. The boundary's window position, topOffset, is measured once after layout and used as the
 * threshold in onChildDraw.
 */
package app.contact.fragment

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TopMessageBinding
import com.quaralia.app.adapter.MainMessageTopAdapter
import com.quaralia.app.v820.main.message_refactor.adapter.RefactorMessageTopAdapter
import com.quaralia.app.v820.widget.contact.MaxHeightRecyclerView

open class TopMessagePopup(activity: Activity,
                           topMessageAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
                           width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
                           height: Int = ViewGroup.LayoutParams.MATCH_PARENT) : PopupWindow() {

    val binding = TopMessageBinding.inflate(LayoutInflater.from(activity))
    /**
     * Int.MAX_VALUE until the boundary view has been measured, so no item can count as reaching it
     * before then.
     */
    var topOffset = Int.MAX_VALUE
        private set
    var listener: OnItemReachedTopListener? = null

    init {
        contentView = binding.root.apply {
            setOnClickListener { dismiss() }
        }
        // Posted because the window location is only known after the view has been laid out.
        binding.boundaryView.post {
            val location = IntArray(2)
            binding.boundaryView.getLocationInWindow(location)
            topOffset = location[1]
        }
        setWidth(width)
        setHeight(height)
        isFocusable = true
        // Together with the click listener on the root, a tap on the dimmed area closes the popup.
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#aa000000")))

        with(binding.recyclerView) {
            adapter = topMessageAdapter
            // Only this adapter type gets a GridLayoutManager here, and the grid check in
            // getMovementFlags and the long-press handler depends on it.
            if (topMessageAdapter is RefactorMessageTopAdapter) {
                layoutManager = GridLayoutManager(activity, topMessageAdapter.spanCount)
            }
        }

        val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // True from the moment ItemTouchHelper asks for the drop animation's duration, that is
            // after the user lets go, until the item is cleared or reported.
            private var swiping = false

            override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
                swiping = true
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

            // Drag-only flags with no swipe directions: a list allows vertical moves, a grid also
            // allows horizontal ones.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
                if (recyclerView.layoutManager !is GridLayoutManager) {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                } else {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPos = viewHolder.adapterPosition
                val toPos = target.adapterPosition
                (recyclerView.layoutManager as? GridLayoutManager)?.let { m ->
                    val lastSpanSize = m.spanCount - 1
                }
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Hides the item's dragHiddenView while it is being dragged; clearView shows it again.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (viewHolder is MainMessageTopAdapter.ViewHolder) viewHolder.binding.dragHiddenView.visibility = View.INVISIBLE
                    if (viewHolder is RefactorMessageTopAdapter.ViewHolder) viewHolder.binding.dragHiddenView.visibility = View.INVISIBLE
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                swiping = false
                if (viewHolder is MainMessageTopAdapter.ViewHolder) viewHolder.binding.dragHiddenView.visibility = View.VISIBLE
                if (viewHolder is RefactorMessageTopAdapter.ViewHolder) viewHolder.binding.dragHiddenView.visibility = View.VISIBLE
            }

            // Drags are started only by TopMessageTouchHelper's long-press handling.
            override fun isLongPressDragEnabled(): Boolean = false

            override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                val location = IntArray(2)
                viewHolder.itemView.getLocationInWindow(location)

                // Fires during the drop animation after release when the item's bottom edge is at
                // or below the boundary's top. Example: topOffset 1500, item top 1420, height 100
                // gives 1520 ≥ 1500.
                if (location[1] + viewHolder.itemView.height >= topOffset && !isCurrentlyActive && swiping) {
                    // 已经划出popup
                    viewHolder.itemView.visibility = View.INVISIBLE
                    // Cleared so the listener fires once per drop even though later frames still
                    // meet the position test.
                    swiping = false
                    listener?.onItemReachedTop(recyclerView, viewHolder)
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }

        })
        touchHelper.attachToRecyclerView(binding.recyclerView)
        // Feeds touches to the gesture detector so that a long press can start the drag.
        binding.recyclerView.addOnItemTouchListener(TopMessageTouchHelper(binding.recyclerView, touchHelper))
    }

    interface OnItemReachedTopListener {
        fun onItemReachedTop(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Starts a drag on long press only in a grid layout, so a linear list never starts one here;
     * taps are ignored.
     */
    class TopMessageTouchHelper(recyclerView: MaxHeightRecyclerView, private val itemTouchHelper : ItemTouchHelper)
        : RecyclerGestureHandler(recyclerView) {
        override fun onItemLongPressed(viewHolder: RecyclerView.ViewHolder) {
            (recyclerView.layoutManager as? GridLayoutManager)?.let { m ->
                if (viewHolder.layoutPosition == m.spanCount - 1) return@let // last cell of the first row
                itemTouchHelper.startDrag(viewHolder)
            }
        }

        override fun onItemTapped(viewHolder: RecyclerView.ViewHolder) {

        }
    }

    /**
     * Runs every touch event through a gesture detector and turns single taps and long presses on
     * a child into calls to the two abstract handlers.
     */
    abstract class RecyclerGestureHandler(val recyclerView: RecyclerView): RecyclerView.OnItemTouchListener {

        private val gestureDetector = GestureDetectorCompat(recyclerView.context, GestureCallback())

        inner class GestureCallback : GestureDetector.SimpleOnGestureListener() {

            // Nothing happens when the tap lands between children, because findChildViewUnder
            // returns null there.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                recyclerView.findChildViewUnder(e.x, e.y)?.let { view ->
                    val childViewHolder = recyclerView.getChildViewHolder(view)
                    onItemTapped(childViewHolder)
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                recyclerView.findChildViewUnder(e.x, e.y)?.let { view ->
                    val childViewHolder = recyclerView.getChildViewHolder(view)
                    onItemLongPressed(childViewHolder)
                }
            }

        }

        abstract fun onItemTapped(viewHolder: RecyclerView.ViewHolder)

        abstract fun onItemLongPressed(viewHolder: RecyclerView.ViewHolder)

        /**
         * Returns false so the RecyclerView and its items still handle every event; the detector
         * only observes.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(e)
            return false
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            gestureDetector.onTouchEvent(e)
        }
    }
}
