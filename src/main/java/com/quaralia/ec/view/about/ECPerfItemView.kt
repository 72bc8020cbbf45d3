/*
 * Builds a white card that stacks a large number, a small unit label beside it and a smaller tip
 * line beneath. The init block creates the three TextViews once and keeps references to them. The
 * numStr, unitStr and tipStr setters push new text into those views, so assigning them after
 * construction replaces the placeholder texts "0", "U" and "UNKNOWN". Text sizes and padding are
 * raw pixels, while only the tip's top margin is converted from dp.
 */
package com.quaralia.ec.view.about

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.AppContext
import app.common.device.DensityUtil
import com.quaralia.ec.R

@SuppressLint("ResourceType", "NewApi")
class ECPerfItemView(context: Context) : LinearLayout(context) {
    /**
     * Assigned once at the end of init; the setter uses a safe call, so assigning numStr while
     * this is null only stores the string.
     */
    private var numView: TextView? = null
    /**
     * The backing field starts empty even though the view shows "0", so reading numStr before any
     * assignment returns "" rather than the displayed text.
     */
    var numStr: String = ""
        set(value) {
            field = value
            numView?.text = value
        }
    private var unitView: TextView? = null
    var unitStr: String = ""
        set(value) {
            field = value
            unitView?.text = value
        }
    private var tipView: TextView? = null
    var tipStr: String = ""
        set(value) {
            field = value
            tipView?.text = value
        }

    init {
        orientation = VERTICAL
        weightSum = 2f
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        // Padding is in pixels, so the card's vertical spacing does not scale with screen density.
        setPadding(0, 50, 0, 50)

        val layoutParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // A RelativeLayout row lets the unit label be positioned against the number instead of
        // stacked under it.
        val layout = RelativeLayout(context)
        layout.gravity = Gravity.CENTER

        addView(layout, layoutParam)

        val numParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val numView = TextView(context)
        numView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // The fixed id is what the unit label's RIGHT_OF and ALIGN_BOTTOM rules point at, so it
        // must be set before those rules are added and must stay unique inside this row.
        numView.id = 100001
        numView.text = "0"
        // COMPLEX_UNIT_PX keeps 50 as raw pixels, ignoring density and the user's font scale.
        numView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50f)
        numView.setTextColor(
            ContextCompat.getColor(
                AppContext.application,
                R.color.ec_perf_textcolor
            )
        )
        layout.addView(numView, numParam)
        this.numView = numView

        // 添加单位标记
        val unitParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The unit sits directly right of the number with bottom edges aligned, so the smaller
        // text lines up along the number's lower edge.
        unitParam.addRule(RelativeLayout.RIGHT_OF, numView.id)
        unitParam.addRule(RelativeLayout.ALIGN_BOTTOM, numView.id)

        val unitView = TextView(context)
        unitView.text = "U"
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f)
        unitView.setPadding(5, 5, 5, 5)
        unitView.setTextColor(
            ContextCompat.getColor(
                AppContext.application,
                R.color.ec_perf_textcolor
            )
        )
        layout.addView(unitView, unitParam)
        this.unitView = unitView

        // The tip goes into the outer vertical layout, below the number row rather than inside it.
        val descParam = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        descParam.gravity = Gravity.CENTER
        descParam.topMargin = DensityUtil.dpToPx(10f)
        val descView = TextView(context)
        descView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        descView.text = "UNKNOWN"
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f)
        descView.setTextColor(
            ContextCompat.getColor(
                AppContext.application,
                R.color.ec_perf_tiptextcolor
            )
        )
        addView(descView, descParam)
        this.tipView = descView
    }
}
