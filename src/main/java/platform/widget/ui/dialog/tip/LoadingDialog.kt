/*
 * Builds the whole dialog in code through the Builder. create lays out a vertical, centred panel
 * with a translucent black rounded background and adds a spinner and the tip text as asked. It
 * then clears the window background so only the panel shows.
 */
package platform.widget.ui.dialog.tip

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small centred loading tip: a spinner over a rounded dark panel, with an optional line of text.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        /**
         * Defaults to the loading icon, so a builder that never sets a type still shows the
         * spinner.
         */
        private var iconType = ICON_TYPE_LOADING
        private var tipWord: CharSequence? = null

        /** Only the loading icon (type 1) is drawn. */
        fun setIconType(iconType: Int): Builder {
            this.iconType = iconType
            return this
        }

        fun setTipWord(tipWord: CharSequence?): Builder {
            this.tipWord = tipWord
            return this
        }

        fun create(): LoadingDialog {
            val dialog = LoadingDialog(context)
            // Sizes are given in dp and scaled by the screen density: 20 dp of padding is 60 px at
            // density 3.
            val density = context.resources.displayMetrics.density
            val panel = LinearLayout(context)
            panel.orientation = LinearLayout.VERTICAL
            panel.gravity = Gravity.CENTER
            val padding = (20 * density).toInt()
            panel.setPadding(padding, padding, padding, padding)
            panel.background = GradientDrawable().apply {
                // #C0000000 is black with alpha 0xC0, about 75 % opaque.
                setColor(Color.parseColor("#C0000000"))
                cornerRadius = 12 * density
            }
            if (iconType == ICON_TYPE_LOADING) {
                panel.addView(ProgressBar(context))
            }
            // A null or empty tip adds no text view, which leaves the spinner alone.
            if (!TextUtils.isEmpty(tipWord)) {
                val text = TextView(context)
                text.text = tipWord
                text.setTextColor(Color.WHITE)
                text.gravity = Gravity.CENTER
                panel.addView(text)
            }
            dialog.setContentView(panel)
            // Without this, the dialog's default window background would show around the rounded
            // panel.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }

        /**
         * Another name for create; each call builds a new dialog.
         */
        fun build(): LoadingDialog = create()
    }

    companion object {
        const val ICON_TYPE_LOADING = 1
    }
}
