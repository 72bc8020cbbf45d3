/*
 * Full-screen dialog that shows the entries of FloatingManager.applets as a two-column grid.
 * Tapping a cell launches that applet through AppletLauncher on the owning activity and closes the
 * dialog. Each cell's close icon removes one applet, and the close button removes every shown
 * applet on its second press. Each removal posts the new FloatingManager.panelVisible value and
 * dismisses the dialog once the map is empty.
 */
package app.ui.floating

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.applet.AppletLauncher
import app.binding.FloatingBinding
import app.common.device.DensityUtil
import app.floating.FloatingManager
import com.quaralia.ec.R
import java.lang.ref.WeakReference
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import kotlin.math.abs

class FloatingDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {

    /**
     * Held weakly so the dialog does not keep the activity alive; it is set only when the
     * constructing context is an Activity.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val binding: FloatingBinding by lazy { FloatingBinding.inflate(layoutInflater) }
    private val adapter: FloatingAdapter = FloatingAdapter()

    private var touchX = 0f
    private var touchY = 0f
    /**
     * Position and time of the last ACTION_DOWN on the grid, compared on ACTION_UP to tell a tap
     * from a scroll.
     */
    private var touchTime = 0L
    /**
     * Tap movement limit in pixels, converted from 30 dp.
     */
    private val touchSlop = DensityUtil.dp(30f)

    init {
        if (context is Activity) {
            activityRef = WeakReference(context)
        }
        initWindow()
    }


    private fun initWindow() {
        setContentView(binding.root)
        window?.also { window ->
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // From API 23 the light status bar flag is added to the existing flags; older versions
            // tint the status bar with ec_primary_blue instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val flags = window.decorView.systemUiVisibility
                window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.statusBarColor = ContextCompat.getColor(window.context, R.color.ec_primary_blue)
            }
        }
        initViews()
        val applets = FloatingManager.applets
        // The adapter gets its own list of the map's values, taken once at construction, so later
        // changes to the map appear in the grid only through the handlers below.
        adapter.setList(applets.map { it.value }.toMutableList()) //show data
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        binding.apply {
            recyclerView.layoutManager = GridLayoutManager(context, 2)
            recyclerView.adapter = adapter
            recyclerView.setNestedScrollingEnabled(true)
            recyclerView.addItemDecoration(Spacing())

            adapter.setOnItemClickListener { _, _, position ->
                val appletItem = adapter.data[position]
                // This cast requires the dialog to have been built from an AppCompatActivity that
                // is still alive.
                val activity = activityRef?.get() as AppCompatActivity

                val launcher = AppletLauncher(activity)
                launcher.setAppId(appletItem.appId)
                launcher.launch()
                dismiss()
            }

            adapter.addChildClickViewIds(R.id.iv_floating_close)
            adapter.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_floating_close) {
                    val appId = adapter.data[position].appId
                    // The map entry, the manager's own record and the adapter row are removed
                    // together, so the map and the grid stay in step.
                    FloatingManager.applets.remove(appId)
                    FloatingManager.removeApplet(appId)

                    adapter.removeAt(position)
                    // postValue hands the new visibility to the main thread asynchronously.
                    FloatingManager.panelVisible.postValue(FloatingManager.applets.isNotEmpty())

                    if (FloatingManager.applets.isEmpty()) {
                        dismiss()
                    }
                }
            }

            // Two-step close: the first press only sets confirm and swaps the icon and label, and
            // the second press removes the applets.
            var confirm = false
            closeButton.setOnClickListener {
                if (confirm) {
                    // Only applets shown in the grid are removed; if the map still holds others,
                    // the dialog stays open.
                    adapter.data.forEach { appletItem ->
                        FloatingManager.applets.remove(appletItem.appId)
                        FloatingManager.removeApplet(appletItem.appId)
                    }
                    FloatingManager.panelVisible.postValue(FloatingManager.applets.isNotEmpty())
                    if (FloatingManager.applets.isEmpty()) {
                        dismiss()
                    }
                    return@setOnClickListener
                }

                confirm = true
                binding.closeButton.setImageResource(R.drawable.ec_ic_recovery_light)
                binding.closeText.setText(R.string.ec_floating_close_confirm)
            }

            // Returning false lets the RecyclerView still handle scrolling and item clicks.
            recyclerView.setOnTouchListener { v, event ->
                //input gesture
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchX = event.x;
                    touchY = event.y;
                    touchTime = System.currentTimeMillis();
                }

                if (v is RecyclerView) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // A short tap on the grid, not a scroll, disarms the pending confirmation.
                        // touchSlop bounds the movement and the long-press timeout bounds the
                        // elapsed milliseconds.
                        if (abs(event.x - touchX) < touchSlop && abs(event.y - touchY) < touchSlop && (System.currentTimeMillis() - touchTime) < ViewConfiguration.getLongPressTimeout()) {
                            //reset the button
                            confirm = false
                            binding.closeButton.setImageResource(R.drawable.ec_ic_recovery_dark)
                            binding.closeText.setText(R.string.ec_floating_close)
                        }
                    }
                }


                false
            }


            cancelButton.setOnClickListener {
                dismiss()
            }


        }
    }

    /**
     * Adds 15 dp on each side and 20 dp above and below every cell, so adjacent cells end up twice
     * those amounts apart.
     */
    class Spacing : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = DensityUtil.dp(15f)
            outRect.right = DensityUtil.dp(15f)
            outRect.top = DensityUtil.dp(20f)
            outRect.bottom = DensityUtil.dp(20f)
        }
    }

}
