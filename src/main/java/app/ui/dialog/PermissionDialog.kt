/*
 * Builds a full-width permission prompt anchored to the bottom of the screen. The Builder stores
 * optional texts, an icon URL and click listeners, and create() uses them to build the dialog.
 * create() inflates the layout and fills or hides each text view. It loads the icon through the
 * shared image delegator and wires both buttons to dismiss before calling their listener. Values
 * must be set before create(), because later setter calls do not reach a dialog that is already
 * built.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.delegate.DelegatorHub
import com.quaralia.ec.R

/**
 * The nullable context is force-unwrapped, so passing null throws a NullPointerException at
 * construction.
 */
class PermissionDialog(context: Context?) : Dialog(context!!) {
    class Builder(private val context: Context?) {
        private var title: String? = null
        private var content: String? = null
        private var describe: String? = null
        private var iconUrl: String? = null
        private var allowListener: DialogInterface.OnClickListener? = null
        private var cancelListener: DialogInterface.OnClickListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setIconUrl(iconUrl: String?): Builder {
            this.iconUrl = iconUrl
            return this
        }

        fun setContent(content: String?): Builder {
            this.content = content
            return this
        }

        fun setAllowListener(listener: DialogInterface.OnClickListener?): Builder {
            allowListener = listener
            return this
        }

        fun setCancelListener(listener: DialogInterface.OnClickListener?): Builder {
            cancelListener = listener
            return this
        }

        fun create(): PermissionDialog {
            val dialog = PermissionDialog(
                context
            )
            // The view is inflated with no parent, so its size comes from the layout params passed
            // when it is added to the dialog.
            val layout =
                LayoutInflater.from(context).inflate(R.layout.ec_dialog_permission, null)
            val ll_root: ConstraintLayout = layout.findViewById(R.id.ll_root)
            val tv_title = layout.findViewById<TextView>(R.id.tv_title)
            val iv_icon = layout.findViewById<ImageView>(R.id.iv_icon)
            val tv_content = layout.findViewById<TextView>(R.id.tv_content)
            val tv_describe = layout.findViewById<TextView>(R.id.tv_describe)
            val tv_cancel = layout.findViewById<TextView>(R.id.tv_cancel)
            val tv_allow = layout.findViewById<TextView>(R.id.tv_allow)
            dialog.addContentView(layout, ViewGroup.LayoutParams(-1, -2))
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener)
            }
            // The icon loads only for a non-empty URL, and only if an image delegator is
            // registered. Otherwise the safe call skips it and the ImageView keeps whatever the
            // layout gives it.
            if (!iconUrl.isNullOrEmpty()) {
                DelegatorHub.imageEngineDelegator?.displayImage(
                    context,
                    iconUrl, iv_icon, null, null
                )
            }
            // A null or empty title uses GONE, not INVISIBLE, so the view takes no space. The
            // content and describe views below follow the same rule.
            if (!TextUtils.isEmpty(title)) {
                tv_title.text = title
                tv_title.visibility = View.VISIBLE
            } else {
                tv_title.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(content)) {
                tv_content.text = content
                tv_content.visibility = View.VISIBLE
            } else {
                tv_content.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(describe)) {
                tv_describe.text = describe
                tv_describe.visibility = View.VISIBLE
            } else {
                tv_describe.visibility = View.GONE
            }
            // The dialog is dismissed before the listener runs, so the listener gets a dialog that
            // is already closing, along with BUTTON_NEGATIVE.
            tv_cancel.setOnClickListener { v: View? ->
                dialog.dismiss()
                if (cancelListener != null) {
                    cancelListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
            // Same order as cancel: dismiss first, then the allow listener gets BUTTON_POSITIVE.
            tv_allow.setOnClickListener { v: View? ->
                dialog.dismiss()
                if (allowListener != null) {
                    allowListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            dialog.setContentView(layout)
            val window = dialog.window
            // Zeroing the decor padding lets the MATCH_PARENT width below span the whole screen
            // with no default window inset.
            window?.decorView?.setPadding(0, 0, 0, 0)
            val layoutParams = window?.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.gravity = Gravity.BOTTOM
            // The edited attributes are assigned back so the window applies the new width and
            // bottom gravity.
            window?.attributes = (layoutParams)
            // A transparent decor background lets the layout's own background and shape show
            // without the default dialog frame.
            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
            return dialog
        }
    }
}
