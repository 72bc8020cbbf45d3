/*
 * Draws a rectangular loading indicator: an icon bitmap placed inside padding, an optional border
 * rectangle, and on top either a progress stroke or a short running segment that circles the
 * border. Both the stroke and the segment use one 0–100 scale along the border, starting at bottom
 * centre and going left, up, right, down and back along the bottom, in legs of 12.5, 25, 25, 25
 * and 12.5 units. startLoading runs an Rx interval that advances phase on the main thread and
 * invalidates; onDraw draws the animation only while that subscription is live and progress is not
 * above zero. loadIcon builds the bitmap at once when the view has a size, and otherwise hands the
 * drawable to BitmapLayoutListener, which builds it after layout.
 */
package com.quaralia.ec.ui.widget.loading

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import timber.log.Timber
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.quaralia.ec.R
import app.delegate.DelegatorHub
import java.util.concurrent.TimeUnit
import log.core.LogConstants
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import log.core.LogFormatter

class ECLoadingView : View {
    /**
     * Frame ticker from startLoading; drawAnimation draws nothing while this is null or disposed.
     */
    private var subscription: Disposable? = null
    /**
     * Leading end of the running segment, from 0 up to but not including 100, on the same border
     * scale as progress.
     */
    private var phase: Float = 0.toFloat()
    private val disposables = CompositeDisposable()
    /**
     * -1 means no resource; loadIcon uses it only when it is above zero, and then it wins over
     * icon_source.
     */
    private var icon_resid: Int = -1
    private var icon_source: String? = null
    private var progress: Float = 0.toFloat()
    /**
     * Internal so that BitmapLayoutListener can assign it; it is sized to the view minus one
     * stroke width and both paddings.
     */
    internal var bitmap: Bitmap? = null
    private val fill_paint: Paint = Paint()

    /**
     * 5 dp in pixels; at density 2 this is 10px on each side.
     */
    internal var padding_x: Float = 5f * this.resources.displayMetrics.density
    internal var padding_y: Float = 5f * this.resources.displayMetrics.density
    private var background_color: Int = 0
    private val background_paint = Paint()
    private var show_background: Boolean = true
    private val progress_paint = Paint()
    private var progress_color: Int = 0
    /**
     * Half of this is used as an inset everywhere, so strokes centred on the path stay inside the
     * view.
     */
    internal var stroke_width: Float = 0f
    private val path: Path = Path()
    private val animation_paint = Paint()
    private var animation_color: Int = 0
    //trail length of the running segment, in phase units
    private var animation_inset: Int = 5
    //frame interval in milliseconds
    private var frame_delay: Long = 16
    //Animation speed
    private var animation_speed: Float = 1f

    /**
     * All constructors set the same defaults before initPaints, which copies the colours and
     * stroke width into the paints.
     */
    constructor(context: Context?) : super(context) {
        this.background_color = ContextCompat.getColor(this.context, R.color.ec_background_primary)
        this.show_background = true
        this.progress_color = ContextCompat.getColor(this.context, R.color.ec_primary_blue)
        this.stroke_width = 2 * this.resources.displayMetrics.density
        this.animation_color = ContextCompat.getColor(this.context, R.color.ec_primary_red)
        this.animation_inset = 5
        this.frame_delay = 16
        this.animation_speed = 1f
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.background_color = ContextCompat.getColor(this.context, R.color.ec_background_primary)
        this.show_background = true
        this.progress_color = ContextCompat.getColor(this.context, R.color.ec_primary_blue)
        this.stroke_width = 2 * this.resources.displayMetrics.density
        this.animation_color = ContextCompat.getColor(this.context, R.color.ec_primary_red)
        this.animation_inset = 5
        this.frame_delay = 16
        this.animation_speed = 1f
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.background_color = ContextCompat.getColor(this.context, R.color.ec_background_primary)
        this.show_background = true
        this.progress_color = ContextCompat.getColor(this.context, R.color.ec_primary_blue)
        this.stroke_width = 2 * this.resources.displayMetrics.density
        this.animation_color = ContextCompat.getColor(this.context, R.color.ec_primary_red)
        this.animation_inset = 5
        this.frame_delay = 16
        this.animation_speed = 1f
        initPaints()
    }

    /**
     * Builds one open path from bottom centre: each finished leg is added up to its corner, then
     * the current leg is drawn partway. Example: width 200, height 100, stroke 4, progress 25: the
     * bottom runs to x=2, then the left edge rises to y = 98 - 96*(12.5/25) = 50.
     */
    fun drawProgress(canvas: Canvas?) {
        path.reset()
        path.moveTo(this.width / 2.0f, this.height - this.stroke_width / 2)
        // Example: progress 6.25 with width 200 and stroke 4 gives x = 100 - 0.5*100 + 2 = 52.
        if (progress <= 12.5) {
            //draw line first
            path.lineTo((this.width / 2.0f - progress / 12.5 * this.width / 2.0f + this.stroke_width / 2).toFloat(), this.height - this.stroke_width / 2)
            canvas?.drawPath(path, progress_paint)
        } else {
            path.lineTo(this.stroke_width / 2, this.height - this.stroke_width / 2)
            if (progress <= 37.5) {
                //draw line second
                path.lineTo(this.stroke_width / 2, (this.height - this.stroke_width / 2 - (this.height - this.stroke_width) * ((progress - 12.5) / 25)).toFloat())
                canvas?.drawPath(path, progress_paint)
            } else {
                path.lineTo(this.stroke_width / 2, this.stroke_width / 2)
                if (progress <= 62.5) {
                    //draw line third
                    path.lineTo((this.stroke_width / 2 + (this.width - this.stroke_width) * ((progress - 37.5) / 25)).toFloat(), this.stroke_width / 2)
                    canvas?.drawPath(path, progress_paint)
                } else {
                    path.lineTo(this.width - this.stroke_width / 2, this.stroke_width / 2)
                    if (progress <= 87.5) {
                        //draw line fourth
                        path.lineTo(this.width - this.stroke_width / 2, (this.stroke_width / 2 + (this.height - this.stroke_width) * ((progress - 62.5) / 25)).toFloat())
                        canvas?.drawPath(path, progress_paint)
                    } else {
                        path.lineTo(this.width - this.stroke_width / 2, this.height - this.stroke_width / 2)
                        //draw line fifth
                        path.lineTo((this.width - (progress - 87.5) / 12.5 * (this.width / 2f + this.stroke_width / 2) - this.stroke_width / 2).toFloat(), this.height - this.stroke_width / 2)
                        canvas?.drawPath(path, progress_paint)
                    }
                }
            }
        }
    }

    /**
     * Paints keep the values they had when this ran, so setLoadingColor writes to animation_paint
     * directly.
     */
    fun initPaints() {
        fill_paint.style = Paint.Style.FILL_AND_STROKE
        fill_paint.isAntiAlias = true
        background_paint.style = Paint.Style.STROKE
        background_paint.color = background_color
        background_paint.strokeWidth = stroke_width
        animation_paint.style = Paint.Style.STROKE
        animation_paint.color = animation_color
        animation_paint.strokeWidth = stroke_width
        progress_paint.style = Paint.Style.STROKE
        progress_paint.color = progress_color
        progress_paint.strokeWidth = stroke_width
    }

    /**
     * Builds the icon if it is missing, restarts phase and replaces any earlier ticker; a new
     * ticker is started only when progress is zero or below.
     */
    fun startLoading() {
        loadIcon()
        this.phase = 0f
        if (this.subscription != null) {
            this.subscription!!.dispose()
        }
        if (progress <= 0) this.subscription = Observable.interval(frame_delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // With speed 1 and a 16 ms delay, one lap is 100 ticks, about 1.6 s; tick 150 gives
            // phase 50.
            phase = (it.toFloat() * animation_speed) % 100
            invalidate()
        }
    }

    /**
     * The subscription is disposed but not cleared, so drawAnimation's isDisposed check is what
     * stops drawing.
     */
    fun stopLoading() {
        this.phase = 0f
        if (this.subscription != null) {
            this.subscription!!.dispose()
        }
        disposables.dispose()
    }

    @Synchronized
    fun loadIcon(force_reload: Boolean = false) {
        // An existing bitmap is kept unless forced, so repeated calls from attach, measure and
        // startLoading do not rebuild it.
        if (!force_reload && bitmap != null) return
        //get icon
        val drawable = when {
            // Lookup order is resource id, then icon_source through the image delegate, then the
            // default grey logo; the delegate call gives null when no delegator is set.
            this.icon_resid > 0 -> ContextCompat.getDrawable(this.context, this.icon_resid)
            this.icon_source != null -> DelegatorHub.imageEngineDelegator?.loadDrawable(this.context, this.icon_source)
            else -> ContextCompat.getDrawable(this.context, R.drawable.ec_logo_grey)
        }

        // Example: a 200x100 view with stroke 4 and 10px padding gives a 176x76 bitmap.
        var bitmap_width: Int = (this.width - stroke_width - 2 * padding_x).toInt()
        var bitmap_height: Int = (this.height - stroke_width - 2 * padding_y).toInt()

        //Determine whether the boundaries are available
        if (drawable != null && this.width > 0 && this.height > 0) {
            //No room left for the icon inside the padding
            if (bitmap_width <= 0 || bitmap_height <= 0) return
            this.bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888)
            this.bitmap?.let {
                //Draw trimmed image
                val canvas: Canvas = Canvas(it)
                // The drawable is stretched to fill the whole bitmap, so its aspect ratio is not
                // kept.
                drawable.setBounds(0, 0, bitmap_width, bitmap_height)
                drawable.draw(canvas)

                invalidate()
            }
        } else {
            //If the drawable or the boundary is not available
            val viewTreeObserver = this.viewTreeObserver
            // Each call that lands here adds another listener; the listener removes itself once it
            // builds the bitmap or when the drawable is null.
            viewTreeObserver.addOnGlobalLayoutListener(BitmapLayoutListener(viewTreeObserver, this, this, drawable))
        }
    }

    override fun onAttachedToWindow() {
        // The icon is loaded before super, so a bitmap released on detach is rebuilt when the view
        // is attached again.
        loadIcon()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Clearing the field after recycling makes the next loadIcon build a new bitmap rather
        // than return early.
        bitmap?.recycle()
        bitmap = null
        if (this.subscription != null) {
            this.subscription!!.dispose()
        }
        disposables.dispose()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // A local copy lets the null check smart-cast a mutable property.
        val bitmap = this.bitmap
        if (bitmap != null) {
            //Draw background image
            canvas?.drawBitmap(bitmap, padding_x + stroke_width / 2, padding_y + stroke_width / 2, fill_paint)
        } else {
            // This runs on every frame drawn without a bitmap.
            Timber.tag(LogConstants.tag()).i(LogFormatter.format("null bitmap"))
        }

        // The border is drawn after the bitmap, so it lies over the icon's edges.
        if (this.show_background) canvas?.drawRect(stroke_width / 2, stroke_width / 2, this.measuredWidth - this.stroke_width / 2, this.measuredHeight - this.stroke_width / 2, background_paint)
        // Any progress above zero shows the progress stroke in place of the animation, even while
        // the ticker still runs.
        if (progress > 0) {
            drawProgress(canvas)
        } else {
            drawAnimation(canvas)
        }
    }

    /**
     * Draws a segment from phase - animation_inset to phase; when the tail is still on the
     * previous leg, it runs from the tail to that corner and then along the current leg. Example:
     * phase 15, inset 5, width 200, stroke 4: the tail is at 10, so it starts at x = 2 +
     * 196*(2.5/25) ≈ 21.6 on the bottom, goes to the bottom-left corner, then rises a tenth of the
     * left edge.
     */
    public fun drawAnimation(canvas: Canvas?) {
        if (subscription == null || subscription!!.isDisposed()) return

        path.reset()
        if (phase <= 100 * 12.5 / 100) {
            //底边：从中点向左
            path.moveTo((this.width / 2f - (this.width.toFloat() * ((phase - animation_inset) / 12.5)) / 2f + stroke_width / 2f).toFloat(), this.height - stroke_width / 2f)
            path.lineTo((this.width / 2f - (this.width.toFloat() * (phase / 12.5)) / 2f + stroke_width / 2f).toFloat(), this.height - stroke_width / 2f)
        } else if (phase <= 100 * 37.5 / 100) {
            //底边向左，再沿左边从下往上

            if (phase - animation_inset <= 100 * 12.5 / 100) {
                path.moveTo((stroke_width / 2f + (this.width - stroke_width) * ((12.5 - (phase - animation_inset)) / 25)).toFloat(), this.height - stroke_width / 2f)
                path.lineTo(stroke_width / 2f, this.height - stroke_width / 2f)
            } else {
                path.moveTo(stroke_width / 2f, (this.height - stroke_width / 2 - (this.height - stroke_width) * ((phase - animation_inset - 12.5) / 25)).toFloat())
            }
            path.lineTo(stroke_width / 2f, (this.height - stroke_width / 2f - (this.height - stroke_width) * ((phase - 12.5) / 25)).toFloat())
        } else if (phase <= 100 * 62.5 / 100) {
            //左边从下往上，再沿顶边从左往右
            if (phase - animation_inset <= 100 * 37.5 / 100) {
                path.moveTo(stroke_width / 2f, (this.stroke_width / 2 + (this.height - stroke_width) * ((37.5 - (phase - animation_inset)) / 25)).toFloat())
                path.lineTo(stroke_width / 2f, this.stroke_width / 2f)
            } else {
                path.moveTo((stroke_width / 2f + (this.width - stroke_width).toFloat() * ((phase - animation_inset - 37.5) / 25)).toFloat(), this.stroke_width / 2f)
            }
            path.lineTo((stroke_width / 2f + (this.width - stroke_width) * ((phase - 37.5) / 25)).toFloat(), this.stroke_width / 2)
        } else if (phase <= 100 * 87.5 / 100) {
            //顶边从左往右，再沿右边从上往下
            if (phase - animation_inset <= 100 * 62.5 / 100) {
                path.moveTo((this.stroke_width / 2f + (this.width - stroke_width) * ((phase - animation_inset - 37.5) / 25)).toFloat(), this.stroke_width / 2)
                path.lineTo(this.width - stroke_width / 2f, this.stroke_width / 2)
            } else {
                path.moveTo(this.width - stroke_width / 2, (this.stroke_width / 2f + (this.height - stroke_width) * ((phase - animation_inset - 62.5) / 25)).toFloat())
            }
            path.lineTo(this.width - stroke_width / 2f, (this.stroke_width / 2f + (this.height - stroke_width) * ((phase - 62.5) / 25)).toFloat())
        } else {
            //右边从上到下，再沿底边从右到左
            if (phase - animation_inset <= 100 * 87.5 / 100) {
                path.moveTo(this.width - stroke_width / 2, (this.stroke_width / 2f + (this.height - stroke_width) * ((phase - animation_inset - 62.5) / 25)).toFloat())
                path.lineTo(this.width - stroke_width / 2f, this.height - stroke_width / 2f)
            } else {
                path.moveTo((this.width - (this.width.toFloat() + stroke_width / 2f) * ((phase - animation_inset - 87.5) / 25) + stroke_width / 2).toFloat(), this.height - stroke_width / 2f)
            }
            path.lineTo((this.width - (this.width.toFloat() + stroke_width / 2f) * ((phase - 87.5) / 25) + stroke_width / 2).toFloat(), this.height - stroke_width / 2f)
        }

        canvas?.drawPath(path, animation_paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only resource icons are retried here; before the first layout the width is still zero,
        // so loadIcon registers a layout listener.
        if (bitmap == null && this.icon_resid > 0) {
            loadIcon()
        }
    }

    /**
     * icon_source is left as it is, but a resource id above zero takes precedence over it.
     */
    fun setIcon(resid: Int) {
        this.icon_resid = resid
        loadIcon(true)
    }

    /**
     * Unlike the other colours, this one takes effect at the next frame without calling
     * initPaints.
     */
    fun setLoadingColor(animation_color: Int) {
        this.animation_color = animation_color
        animation_paint.color = animation_color
    }

    fun setProgress(progress: Float) {
        // The ticker is left running; onDraw simply switches to drawProgress while this is above
        // zero.
        this.progress = progress
        invalidate()
    }

    fun setIcon(iconUrl: String) {
        this.icon_source = iconUrl
        // Clearing the resource id is what lets loadIcon reach the icon_source branch.
        this.icon_resid = -1
        loadIcon(true)
    }
}
