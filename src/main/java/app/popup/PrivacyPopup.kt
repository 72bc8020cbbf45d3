/*
 * Bottom-anchored popup showing a title, a privacy text with clickable links, and confirm and
 * close controls, laid over a half-transparent mask window. Construction sets the window type and
 * inflates the content, so setTitleText, setPrivacyText and setConfirmText work right after.
 * Either show override first adds the mask through the WindowManager with the anchor's window
 * token. The dismiss override removes the mask, closes the popup and then notifies
 * dismissListener, which can read isConfirmed() to tell the confirm button from other ways of
 * closing.
 */
package app.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.quaralia.ui.R
import androidx.core.content.ContextCompat

open class PrivacyPopup(private val context: Activity) : PopupWindow(context), View.OnClickListener {

    private lateinit var tvTitle: TextView
    private lateinit var tvPrivacy: TextView
    private lateinit var ivClose: ImageView
    private lateinit var btConfirm: Button

    private val windowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Non-null only while the popup is shown: set by showMask and cleared by removeMask.
     */
    var maskView: View? = null

    /**
     * Becomes true only through the confirm button and is never reset afterwards.
     */
    private var confirmed = false

    init {
        setupWindow()
        createContentView()
    }

    private fun setupWindow() {
        // setWindowLayoutType exists from API 23; as a sub-panel the popup is layered above the
        // mask, which is added as a panel.
        if (Build.VERSION.SDK_INT > 22) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
        }
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun dismiss() {
        removeMask()
        super.dismiss()
        // Runs after the window has closed, so the listener sees the final confirmed value.
        dismissListener?.onDismiss()
    }

    private fun createContentView(): View {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val contentView: View = inflater.inflate(R.layout.frm_bottom_prompt_dialog, null)
        btConfirm = contentView.findViewById(R.id.btn_confirm)
        btConfirm.setOnClickListener(this)
        ivClose = contentView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener(this)
        tvPrivacy = contentView.findViewById(R.id.tv_privacy)
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        this.contentView = contentView

        // setup content view
        setOnDismissListener(dismissListener)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        animationStyle = R.style.Animations_BottomPush
        return contentView
    }

    /**
     * Back dismisses the popup and consumes the key; any other key is passed on.
     */
    private fun onMaskKey(p: PrivacyPopup, v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            p.dismiss()
            return true
        }
        return false
    }

    private fun showMask(token: IBinder) {
        //初始化mask
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.format = PixelFormat.TRANSLUCENT
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        params.token = token
        params.windowAnimations = android.R.style.Animation_Toast
        maskView = View(context)
        // Alpha 127 of 255 gives black at about half opacity.
        maskView?.setBackgroundColor(Color.argb(127, 0, 0, 0))
        maskView?.setFitsSystemWindows(false)
        maskView?.setOnKeyListener { v, keyCode, event -> onMaskKey(this, v, keyCode, event) }
        // A panel window needs the token of an existing window, which is why the anchor's token is
        // passed in.
        windowManager!!.addView(maskView, params)
    }

    /**
     * 移除半透明背景蒙层
     */
    private fun removeMask() {
        // A second call finds maskView null and does nothing.
        if (maskView != null && windowManager != null) {
            windowManager.removeViewImmediate(maskView)
            maskView = null
        }
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        showMask(anchor.windowToken)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        showMask(parent.windowToken)
        super.showAtLocation(parent, gravity, x, y)
    }

    var dismissListener: PopupWindow.OnDismissListener? = null

    open fun isConfirmed(): Boolean {
        return confirmed
    }

    open fun setTitleText(title: String) {
        tvTitle.text = title
    }

    open fun setPrivacyText(text: SpannableStringBuilder?) {
        tvPrivacy.text = text
    }

    open fun setConfirmText(text: String) {
        btConfirm.text = text
    }

    open fun showIfNeeded() {
        // Nothing is shown until setPrivacyText has supplied non-empty text, and a repeated call
        // while the popup is showing is ignored.
        if (tvPrivacy.text.isNotEmpty() && !isShowing) {
            val decor = context.window.decorView
            showAtLocation(decor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_confirm) {
            // The flag is set before dismiss so that the dismiss listener already sees
            // isConfirmed() as true; the close icon, the back key and outside touches leave it
            // unchanged.
            confirmed = true
            dismiss()
        } else if (id == R.id.iv_close) {
            dismiss()
        }
    }
}
