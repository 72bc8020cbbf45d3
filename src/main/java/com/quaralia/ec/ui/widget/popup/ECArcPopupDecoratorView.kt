/*
 * Draws a white, anti-aliased shape behind a child view. The shape is the child's rectangle grown
 * by arcRadius on every side, with rounded corners, and the x and y directions choose one corner
 * or the top middle to become an arrow. Coordinates come from the child's x and y, so the shape
 * lands on the child only when this view shares the origin of the child's parent. Width and height
 * come from the child's layout params rather than its measured size, so they must hold pixel
 * sizes.
 */
package com.quaralia.ec.ui.widget.popup

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import app.core.base.web.chrome.popup.PopupPosition.Direction

/**
 * 在子视图周围绘制带圆角和箭头的背景
 */
@SuppressLint("ViewConstructor")
class ECArcPopupDecoratorView : View {
    private val xDirection: Direction
    private val yDirection: Direction
    private val arrowWidth: Int
    private val arrowHeight: Int
    private val arcRadius: Int
    private val childView: View
    private val paint = Paint()
    private val path = Path()

    constructor(
        xDirection: Direction,
        yDirection: Direction,
        arrowWidth: Int,
        arrowHeight: Int,
        arcRadius: Int,
        childView: View
    ) : super(childView.context) {
        this.xDirection = xDirection
        this.yDirection = yDirection
        this.arrowWidth = arrowWidth
        this.arrowHeight = arrowHeight
        this.arcRadius = arcRadius
        this.childView = childView
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        paint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Without the reset, segments from earlier draws would pile up on the same path object.
        path.reset()
        // The outline runs clockwise from the left edge level with the child's top: top-left, top
        // edge, top-right, right edge, bottom-right, bottom edge, bottom-left, then close.
        path.moveTo(childView.x - arcRadius, childView.y)
        // LEFT with UP turns the top-left corner into an arrow pointing up along the left edge,
        // its tip arrowHeight above the top edge and its base arrowWidth wide along that edge.
        if (xDirection == Direction.LEFT && yDirection == Direction.UP) {
            path.lineTo(childView.x - arcRadius, childView.y - arcRadius - arrowHeight)
            path.lineTo(childView.x - arcRadius + arrowWidth, childView.y - arcRadius)
        } else {
            // A quarter circle of radius arcRadius around the child's top-left corner, from (x -
            // arcRadius, y) to (x, y - arcRadius); the other three corners use the same form, each
            // turned by a further 90 degrees.
            path.arcTo(
                (childView.x - arcRadius).toFloat(),// left
                (childView.y - arcRadius).toFloat(),// top
                (childView.x + arcRadius).toFloat(),// right
                (childView.y + arcRadius).toFloat(),// bottom
                180f,// startAngle
                90f,// sweepAngle
                false
            )
        }
        // The centered arrow's base is twice arrowWidth wide: with x=20, width=200 and
        // arrowWidth=10 it runs from 110 to 130, with its tip at 120; width / 2 is integer
        // division, so a width of 201 also centers at 100.
        if (xDirection == Direction.CENTER && yDirection == Direction.UP) {
            path.lineTo(
                childView.x + childView.layoutParams.width / 2 - arrowWidth,
                childView.y - arcRadius
            )
            path.lineTo(
                childView.x + childView.layoutParams.width / 2,
                childView.y - arcRadius - arrowHeight
            )
            path.lineTo(
                childView.x + childView.layoutParams.width / 2 + arrowWidth,
                childView.y - arcRadius
            )
        }
        path.lineTo(
            childView.x + childView.layoutParams.width,
            childView.y - arcRadius
        )
        // After the right arrow's tip, the path drops straight down the right edge, so that corner
        // has no curve.
        if (xDirection == Direction.RIGHT && yDirection == Direction.UP) {
            path.lineTo(
                childView.x + childView.layoutParams.width + arcRadius - arrowWidth,
                childView.y - arcRadius
            )
            path.lineTo(
                childView.x + childView.layoutParams.width + arcRadius,
                childView.y - arcRadius - arrowHeight
            )
        } else {
            path.arcTo(
                (childView.x + childView.layoutParams.width - arcRadius).toFloat(),// left
                (childView.y - arcRadius).toFloat(),// top
                (childView.x + childView.layoutParams.width + arcRadius).toFloat(),// right
                (childView.y + arcRadius).toFloat(), // bottom
                -90f,// startAngle
                90f,// sweepAngle
                false
            )
        }
        path.lineTo(
            childView.x + childView.layoutParams.width + arcRadius,
            childView.y + childView.layoutParams.height
        )
        if (xDirection == Direction.RIGHT && yDirection == Direction.DOWN) {
            path.lineTo(
                childView.x + childView.layoutParams.width + arcRadius,
                childView.y + childView.layoutParams.height + arcRadius + arrowHeight
            )
            path.lineTo(
                childView.x + childView.layoutParams.width + arcRadius - arrowWidth,
                childView.y + childView.layoutParams.height + arcRadius
            )
        } else {
            path.arcTo(
                (childView.x + childView.layoutParams.width - arcRadius).toFloat(),// left
                (childView.y + childView.layoutParams.height - arcRadius).toFloat(),// top
                (childView.x + childView.layoutParams.width + arcRadius).toFloat(),// right
                (childView.y + childView.layoutParams.height + arcRadius).toFloat(),// bottom
                0f,// startAngle
                90f,// sweepAngle
                false
            )
        }
        path.lineTo(
            childView.x, childView.y + childView.layoutParams.height + arcRadius
        )
        // A direction pair with no branch here, such as CENTER with DOWN, draws four rounded
        // corners and no arrow.
        if (xDirection == Direction.LEFT && yDirection == Direction.DOWN) {
            path.lineTo(
                childView.x - arcRadius + arrowWidth,
                childView.y + childView.layoutParams.height + arcRadius
            )
            path.lineTo(
                childView.x - arcRadius,
                childView.y + childView.layoutParams.height + arcRadius + arrowHeight
            )
        } else {
            path.arcTo(
                (childView.x - arcRadius).toFloat(),
                (childView.y + childView.layoutParams.height - arcRadius).toFloat(),
                (childView.x + arcRadius).toFloat(),
                (childView.y + childView.layoutParams.height + arcRadius).toFloat(),
                90f,
                90f, false
            )
        }
        path.close()
        canvas?.drawPath(path, paint)

    }
}
