/*
 * Draws a draggable floating bubble holding up to four circular icons, and slides it to the nearer
 * side edge when released. Its centre lives in selfX/selfY, which either mirror FloatingManager's
 * shared panel coordinates or keep a private copy, depending on usingSelfLocation. Setting
 * iconList crops each bitmap to a circle, then updateIconLayout builds offset and paint lists that
 * onDraw reads by index. onTouchEvent starts a drag on a hit inside the bubble, follows the finger
 * on each move, and on release fires the click listener for a short, still tap before snapToEdge
 * animates selfX to the edge.
 */
package com.quaralia.ec.floating

import io.reactivex.Observable
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.quaralia.ec.R
import io.reactivex.disposables.Disposable
import app.common.AppContext
import app.common.device.DensityUtil
import app.floating.FloatingManager
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class ECFloatingPanel : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val backgroundColor = ContextCompat.getColor(AppContext.application, R.color.ec_background_primary)
    private val ringColor = Color.WHITE

    /**
     * Serves two purposes: the largest finger movement that still counts as a tap, and how close
     * the centre must be to a docked x for onDraw to draw the edge-attached capsule.
     */
    private var touchSlop = DensityUtil.dp2px(10f).toFloat()
    private var capsuleColor = ContextCompat.getColor(
        AppContext.application,
        R.color.ec_background_capsule
    )

    /**
     * Inset of the white inner disc from the bubble's outer edge; a single icon is inset three
     * times this.
     */
    var panelBorderWidth = DensityUtil.dp2px(5f)

    var panelVisible: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    val panelPaint = Paint()

    var radius = DensityUtil.dp2px(28f).toFloat()
    /**
     * The x the centre rests at when docked; because it equals radius, a docked bubble touches the
     * screen edge.
     */
    var borderWidth = DensityUtil.dp2px(28f).toFloat()

    var iconRadius = DensityUtil.dp2px(12.5f).toFloat()
    var iconBorderWidth = DensityUtil.dp2px(1.5f).toFloat()
    /**
     * Evaluated once, on first use, as half of iconRadius plus 3dp, truncated to Int, so later
     * changes to iconRadius do not move the icons.
     */
    val iconOffset: Int by lazy { (iconRadius / 2 + DensityUtil.dp2px(3f)).toInt() }

    val path = Path()
    val rRectF = RectF()
    val iconSrcRect = Rect()
    val iconDstRectF = RectF()
    var floatingMoreBitmap: Bitmap

    private var animationDuration = 120L
    var movingDisposable: Disposable? = null

    /**
     * While usingSelfLocation is false, reads and writes go through FloatingManager.panelX, so the
     * position is shared; the backing field is still updated so switching to self location starts
     * from the last written value.
     */
    var selfX = FloatingManager.panelX
        set(value) {
            if (!usingSelfLocation) {
                FloatingManager.panelX = value
            }
            field = value
        }
        get() = if (usingSelfLocation) field else FloatingManager.panelX

    var selfY = FloatingManager.panelY
        set(value) {
            if (!usingSelfLocation) {
                FloatingManager.panelY = value
            }
            field = value
        }
        get() = if (usingSelfLocation) field else FloatingManager.panelY

    /**
     * Uncropped originals, kept so a lone icon can be drawn without the circular crop.
     */
    private var rawIconList = ArrayList<Bitmap>()
    var iconList: ArrayList<Bitmap> = ArrayList()
        set(value) {
            rawIconList = value
            // The field must be assigned before updateIconLayout, which sizes its lists from
            // iconList.
            field = value.map { toCircleBitmap(it) } as ArrayList<Bitmap>
            updateIconLayout()
        }
    var iconOffsetList = ArrayList<Point>()
    val iconPaintList = ArrayList<Paint>()

    var onFloatingClickListener: (() -> Unit)? = null

    private var touchDownTime = 0L
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var dragging = false

    var usingSelfLocation = false

    init {
        panelPaint.isAntiAlias = true
        panelPaint.color = capsuleColor

        val circleRect = RectF(
            selfX - iconRadius,
            selfY - iconRadius,
            selfX + iconRadius,
            selfY + iconRadius
        )

        // inScaled = false decodes the drawable at its native pixel size, with no density scaling.
        floatingMoreBitmap = BitmapFactory.decodeResource(
            AppContext.application.resources,
            R.drawable.ec_ic_floating_more,
            BitmapFactory.Options().apply { inScaled = false }
        )
    }

    /**
     * Tests the square that bounds the bubble, not the circle, so its corners also count as hits;
     * points exactly on the edge do not.
     */
    fun hitTest(x: Float, y: Float): Boolean {
        return x < selfX + radius
                && x > selfX - radius
                && y < selfY + radius
                && y > selfY - radius
    }

    /**
     * Does nothing when the centre already sits exactly on either dock x. For example, with width
     * 1080 and borderWidth 84, selfX 700 lies right of 540, so the target is 996 and the distance
     * is 296.
     */
    fun snapToEdge() {
        if (selfX != borderWidth && selfX != width - borderWidth) {
            val dockLeft = selfX < width / 2f
            FloatingManager.dockedLeft = dockLeft

            val targetX = if (FloatingManager.dockedLeft) borderWidth else width - borderWidth
            val distance = targetX - selfX

            val frequency = 16L
            // 120 / 16 is 7 in integer division, so count is 8 steps of distance / 8 each (37px in
            // the example), covering the whole distance.
            val count = animationDuration / frequency + 1
            //启动定时器开始拖动
            movingDisposable = Observable.interval(0, frequency, TimeUnit.MILLISECONDS)
                .take(count)
                .subscribe {
                    // The interval emits off the UI thread, so each step is posted to the view
                    // before changing selfX and redrawing.
                    post {
                        selfX += distance / count
                        invalidate()
                    }
                }
        }
    }

    /**
     * Offsets are in pixels from the bubble centre: one icon is centred, two sit side by side,
     * three form two on top and one below, and four or more fill a 2x2 grid. An empty list yields
     * no offsets.
     */
    fun updateIconLayout() {
        iconOffsetList.clear()
        when (iconList.size) {
            0 -> {

            }
            1 -> {
                iconOffsetList.add(Point(0, 0))
            }
            2 -> {
                iconOffsetList.add(Point(-iconOffset, 0))
                iconOffsetList.add(Point(iconOffset, 0))
            }
            3 -> {
                iconOffsetList.add(Point(-iconOffset, -iconOffset))
                iconOffsetList.add(Point(iconOffset, -iconOffset))
                iconOffsetList.add(Point(0, iconOffset))
            }
            else -> {
                iconOffsetList.add(Point(-iconOffset, -iconOffset))
                iconOffsetList.add(Point(iconOffset, -iconOffset))
                iconOffsetList.add(Point(-iconOffset, iconOffset))
                iconOffsetList.add(Point(iconOffset, iconOffset))
            }
        }

        iconPaintList.clear()
        // One paint per icon, even past the fourth, so paint indices line up with iconList.
        iconList.forEach {
            Paint().apply {
                isAntiAlias = true
            }.let { iconPaintList.add(it) }
        }

        invalidate()
    }

    /**
     * Output has the input's size: an opaque circle with the shorter side as its diameter is drawn
     * first, then SRC_IN keeps source pixels only where that circle is, leaving the corners
     * transparent.
     */
    fun toCircleBitmap(bitmap: Bitmap): Bitmap {
        return Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888).let {
            val canvas = Canvas(it)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)

            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawCircle(
                bitmap.width / 2f, bitmap.height / 2f,
                bitmap.width.coerceAtMost(bitmap.height) / 2f, paint
            )
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            it
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (!panelVisible) {
            return
        }

        path.reset()

        rRectF.left = selfX - radius
        rRectF.right = selfX + radius
        rRectF.top = selfY - radius
        rRectF.bottom = selfY + radius

        panelPaint.color = capsuleColor
        // Near the left dock, a capsule is drawn: a rectangle from x = 0 to the centre joined to
        // the right half circle (arc from -90° sweeping 180° through the right side), so the
        // bubble looks attached to the edge.
        if (abs(selfX - borderWidth) < touchSlop) {
            path.moveTo(0f, selfY - radius)
            path.lineTo(borderWidth, selfY - radius)
            path.arcTo(rRectF, -90f, 180f)
            path.lineTo(0f, selfY + radius)
            path.close()
            canvas?.drawPath(path, panelPaint)
        } else if (abs(width - borderWidth - selfX) < touchSlop) {
            path.moveTo(width.toFloat(), selfY + radius)
            path.lineTo(width - borderWidth, selfY + radius)
            path.arcTo(rRectF, 90f, 180f)
            path.lineTo(width.toFloat(), selfY - radius)
            path.close()
            canvas?.drawPath(path, panelPaint)
        } else {
            canvas?.drawCircle(selfX, selfY, radius, panelPaint)
        }

        panelPaint.color = ringColor
        // The white disc leaves a capsule-coloured ring panelBorderWidth wide.
        canvas?.drawCircle(selfX, selfY, radius - panelBorderWidth, panelPaint)

        iconList.forEachIndexed { index, rawIcon ->
            if (index >= 4) {
                return@forEachIndexed
            }

            val iconPaint = iconPaintList[index]
            val iconOffset = iconOffsetList[index]
            var icon = rawIcon
            if (index == 0 && iconList.size == 1) {
                icon = rawIconList.first()
            } else if (index == 3 && iconList.size > 4) {
                icon = floatingMoreBitmap
            }

            // Each icon in a group gets a white ring and a background-coloured disc underneath.
            if (iconList.size > 1) {
                panelPaint.color = ringColor
                canvas?.drawCircle(
                    selfX + iconOffset.x, selfY + iconOffset.y,
                    iconRadius, panelPaint
                )
                panelPaint.color = backgroundColor
                canvas?.drawCircle(
                    selfX + iconOffset.x, selfY + iconOffset.y,
                    iconRadius - iconBorderWidth, panelPaint
                )
            }

            // For the "more" bitmap, only its top square (width by width) is used as the source.
            iconSrcRect.set(0, 0, icon.width, if (icon == floatingMoreBitmap) icon.width else icon.height)
            if (iconList.size == 1) {
                iconDstRectF.left = selfX - radius + panelBorderWidth * 3
                iconDstRectF.top = selfY - radius + panelBorderWidth * 3
                iconDstRectF.right = selfX + radius - panelBorderWidth * 3
                iconDstRectF.bottom = selfY + radius - panelBorderWidth * 3
            } else if (icon == floatingMoreBitmap) {
                // The "more" box has a half side of 3/4 iconRadius minus the border, so with
                // iconRadius 20 and border 2 it is 26px wide against 36px for a regular icon.
                iconDstRectF.left = selfX + iconOffset.x - 3 * iconRadius / 4 + iconBorderWidth
                iconDstRectF.top = selfY + iconOffset.y - 3 * iconRadius / 4 + iconBorderWidth
                iconDstRectF.right = iconDstRectF.left + (2 * (3 * iconRadius / 4 - iconBorderWidth))
                iconDstRectF.bottom = iconDstRectF.top + (2 * (3 * iconRadius / 4 - iconBorderWidth))
            } else {
                iconDstRectF.left = selfX + iconOffset.x - iconRadius + iconBorderWidth
                iconDstRectF.top = selfY + iconOffset.y - iconRadius + iconBorderWidth
                iconDstRectF.right = iconDstRectF.left + 2 * (iconRadius - iconBorderWidth)
                iconDstRectF.bottom = iconDstRectF.top + 2 * (iconRadius - iconBorderWidth)
            }
            canvas?.drawBitmap(icon, iconSrcRect, iconDstRectF, iconPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!panelVisible) {
            return false
        }

        // A down event outside the bubble returns false, so the rest of that gesture is not
        // delivered to this view.
        if (event != null && event.action == MotionEvent.ACTION_DOWN && hitTest(
                event.x,
                event.y
            )
        ) {
            // Stops a running snap animation so it does not fight the new drag.
            movingDisposable?.dispose()
            touchDownTime = System.currentTimeMillis()
            touchDownX = event.x
            touchDownY = event.y
            dragging = true
            return true
        } else if (event != null && event.action == MotionEvent.ACTION_UP) {
            // A tap means under 500 ms and less than touchSlop of movement on each axis; the
            // bubble still snaps afterward.
            if (abs(event.x - touchDownX) < touchSlop
                && abs(event.y - abs(touchDownY)) < touchSlop
                && System.currentTimeMillis() - touchDownTime < 500
            ) {
                onFloatingClickListener?.invoke()
            }

            dragging = false
            snapToEdge()
            return true
        } else if (event != null && event.action == MotionEvent.ACTION_MOVE && dragging) {
            // The centre jumps to the finger rather than keeping the offset from the first touch.
            selfX = event.x
            selfY = event.y
            invalidate()
            return true
        }

        return false
    }
}
