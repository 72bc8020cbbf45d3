/*
 * Draws a white, anti-aliased filled outline around childView's box, widened by radius on every
 * side, as a popup background. Each corner is either a quarter-circle arc or, for the one corner
 * picked by xDirection and yDirection, a pointed arrow that sticks out by arrowHeight. onDraw
 * rebuilds the shared path on every call, going clockwise from the left edge through the top-left,
 * top-right, bottom-right and bottom-left corners, then fills it. childView.x and y are used
 * directly as canvas coordinates, and the box size comes from childView.layoutParams, which must
 * be set.
 */
package com.quaralia.ejs.view.popup

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import common.core.ui.view.popup.ArcPopup

@SuppressLint("ViewConstructor")
internal class FrmArcPopupDecoratorView(
        val xDirection: ArcPopup.Direction,
        val yDirection: ArcPopup.Direction,
        val arrowWidth: Int,
        val arrowHeight: Int,
        val radius: Int,
        val childView: View

) : View(childView.context) {

    /**
     * Reused across draws; the init block below sets it to white fill-and-stroke with
     * anti-aliasing.
     */
    val fillPaint = Paint()

    /**
     * Reused on every draw instead of being allocated in onDraw, so it must be reset before each
     * rebuild.
     */
    val path = Path()

    init {
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.isAntiAlias = true
        fillPaint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Clears the previous frame's outline; without this, segments would pile up on each
        // redraw.
        path.reset()
        // 左上角
        path.moveTo(childView.x - radius, childView.y)
        // The arrow tip rises arrowHeight above the top-left of the widened box, and the outline
        // comes back to the top edge arrowWidth further right.
        if (xDirection == ArcPopup.Direction.LEFT && yDirection == ArcPopup.Direction.UP) {
            path.lineTo((childView.x - radius).toFloat(), (childView.y - radius - arrowHeight).toFloat())
            path.lineTo((childView.x - radius + arrowWidth).toFloat(), (childView.y - radius).toFloat())
        } else {
            // The oval is centred on the child's top-left corner with radius r; sweeping from 180
            // to 270 degrees runs from (x - r, y) to (x, y - r).
            path.arcTo(
                    (childView.x - radius).toFloat(),
                    (childView.y - radius).toFloat(),
                    (childView.x + radius).toFloat(),
                    (childView.y + radius).toFloat(),
                    180F,
                    90F,
                    false
            )
        }
        // 右上角
        path.lineTo((childView.x + childView.layoutParams.width).toFloat(), (childView.y - radius).toFloat())
        // For example, with x=10, y=20, width=100, r=8, arrowWidth=12 and arrowHeight=10, the
        // outline reaches (106, 12) and then the tip at (118, 2).
        if (xDirection == ArcPopup.Direction.RIGHT && yDirection == ArcPopup.Direction.UP) {
            path.lineTo(
                    (childView.x + childView.layoutParams.width + radius - arrowWidth).toFloat(),
                    (childView.y - radius).toFloat()
            )
            path.lineTo(
                    (childView.x + childView.layoutParams.width + radius).toFloat(),
                    (childView.y - radius - arrowHeight).toFloat()
            )
        } else {
            // The arc is centred on the child's top-right corner; -90 to 0 degrees runs from the
            // top edge down to (x + width + r, y).
            path.arcTo(
                    (childView.x + childView.layoutParams.width - radius).toFloat(),
                    (childView.y - radius).toFloat(),
                    (childView.x + childView.layoutParams.width + radius).toFloat(),
                    (childView.y + radius).toFloat(),
                    -90F,
                    90F,
                    false
            )
        }
        // 右下角
        path.lineTo(
                (childView.x + childView.layoutParams.width + radius).toFloat(),
                (childView.y + childView.layoutParams.height).toFloat()
        )
        // The tip drops arrowHeight below the widened bottom-right corner, and the outline then
        // comes back along the bottom edge arrowWidth to the left.
        if (xDirection == ArcPopup.Direction.RIGHT && yDirection == ArcPopup.Direction.DOWN) {
            path.lineTo(
                    (childView.x + childView.layoutParams.width + radius).toFloat(),
                    (childView.y + childView.layoutParams.height + radius + arrowHeight).toFloat()
            )
            path.lineTo(
                    (childView.x + childView.layoutParams.width + radius - arrowWidth).toFloat(),
                    (childView.y + childView.layoutParams.height + radius).toFloat()
            )
        } else {
            // The arc is centred on the child's bottom-right corner and goes from the right edge
            // (0 degrees) to the bottom edge (90 degrees).
            path.arcTo(
                    (childView.x + childView.layoutParams.width - radius).toFloat(),
                    (childView.y + childView.layoutParams.height - radius).toFloat(),
                    (childView.x + childView.layoutParams.width + radius).toFloat(),
                    (childView.y + childView.layoutParams.height + radius).toFloat(),
                    0F,
                    90F,
                    false
            )
        }

        // 左下角
        path.lineTo(
                (childView.x).toFloat(),
                (childView.y + childView.layoutParams.height + radius).toFloat()
        )
        // The outline runs along the bottom edge to arrowWidth right of the widened corner, then
        // goes to a tip arrowHeight below it.
        if (xDirection == ArcPopup.Direction.LEFT && yDirection == ArcPopup.Direction.DOWN) {
            path.lineTo(
                    (childView.x - radius + arrowWidth).toFloat(),
                    (childView.y + childView.layoutParams.height + radius).toFloat()
            )
            path.lineTo(
                    (childView.x - radius).toFloat(),
                    (childView.y + childView.layoutParams.height + radius + arrowHeight).toFloat()
            )
        } else {
            // The arc is centred on the child's bottom-left corner and sweeps 90 to 180 degrees,
            // ending at (x - r, y + height).
            path.arcTo(
                    (childView.x - radius).toFloat(),
                    (childView.y + childView.layoutParams.height - radius).toFloat(),
                    (childView.x + radius).toFloat(),
                    (childView.y + childView.layoutParams.height + radius).toFloat(),
                    90F,
                    90F,
                    false
            )
        }

        // Closes the outline with the left edge back up to the starting point (x - r, y).
        path.close()

        // A null canvas skips drawing, but the path is still rebuilt.
        canvas?.drawPath(path, fillPaint)
    }

}
