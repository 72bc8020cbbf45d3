/*
 * Draws a text label with triangular notches cut from its edges. onMeasure fixes the size, capped
 * at 200 px, and derives the notch depth from the height and a fixed angle. onDraw snapshots the
 * inner text view into a bitmap of that size, builds the path for the current type and erases it
 * with a DST_OUT paint. The live text view stays INVISIBLE, so only the cut snapshot shows.
 */
package com.quaralia.app.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.quaralia.app.R
import app.common.AppContext
import lib.shared.module.databinding.MessageTagViewBinding
import lib.shared.graphics.bitmap.util.ViewBitmapUtils
import kotlin.math.abs

open class MessageTagView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var paint: Paint? = null
    var path: Path? = null
    var imageHeight = 0
    var imageWidth = 0
    val binding: MessageTagViewBinding
    /**
     * Slope of the notches in radians. triangleHeight is its tangent times the view height.
     */
    val angle = 0.13962634015954636

    /**
     * 缺口形状类型，取值 1~6
     */
    var type = 6
    var triangleHeight = 0.0

    init {
        // Calls the superclass version directly, because this class's override paints the text
        // view and not this frame.
        super.setBackgroundColor(Color.TRANSPARENT)
        binding = MessageTagViewBinding.inflate(LayoutInflater.from(context), this, false)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the text view sizes itself in both
        // directions.
        addView(binding.textView, -2, -2)
    }

    constructor(context: Context) : this(context, null)

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        paint = Paint()
        paint?.apply {
            isDither = true
            isAntiAlias = true
            strokeWidth = 5f
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    private fun measureSize(measureSpec: Int): Int {
        // Example: AT_MOST 500 gives 200, and AT_MOST 120 gives 120.
        val specMode = MeasureSpec.getMode(measureSpec)
        // UNSPECIFIED (a scrolling or list parent) takes the 200 px that AT_MOST is capped at.
        val specSize = if (specMode == MeasureSpec.UNSPECIFIED) 200 else MeasureSpec.getSize(measureSpec)
        // AT_MOST is capped at 200 px. EXACTLY returns the spec size unchanged.
        return if (specMode == MeasureSpec.AT_MOST) {
            // 取最小值
            Math.min(specSize, 200)
        } else {
            specSize
        }
    }

    /**
     * 构建画板路径
     */
    private fun buildPath() {
        val upPath = Path()
        // Each case outlines the area to erase, and the fill closes any open outline. Type 1 cuts
        // a bottom wedge deepest at the right. Type 2 cuts top and bottom wedges deepest at the
        // left, and type 3 mirrors it to the right. Types 4 and 5 cut a top wedge deepest at the
        // right or left. Any other value leaves the path empty, so nothing is cut.
        when (type) {
            1 -> {
                upPath.moveTo(0f, imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), (imageHeight - triangleHeight).toFloat())
                upPath.lineTo(0f, imageHeight.toFloat())
            }

            2 -> {
                upPath.moveTo(0f, triangleHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), 0f)
                upPath.lineTo(0f, 0f)
                upPath.lineTo(0f, imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), imageHeight.toFloat())
                upPath.lineTo(0f, (imageHeight - triangleHeight).toFloat())
            }

            3 -> {
                upPath.moveTo(imageWidth.toFloat(), triangleHeight.toFloat())
                upPath.lineTo(0f, 0f)
                upPath.lineTo(imageWidth.toFloat(), 0f)
                upPath.lineTo(imageWidth.toFloat(), imageHeight.toFloat())
                upPath.lineTo(0f, imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), (imageHeight - triangleHeight).toFloat())
            }

            4 -> {
                upPath.moveTo(0f, 0f)
                upPath.lineTo(imageWidth.toFloat(), 0f)
                upPath.lineTo(imageWidth.toFloat(), triangleHeight.toFloat())
                upPath.lineTo(0f, 0f)
            }

            5 -> {
                upPath.moveTo(0f, 0f)
                upPath.lineTo(imageWidth.toFloat(), 0f)
                upPath.lineTo(0f, triangleHeight.toFloat())
                upPath.lineTo(0f, 0f)
            }

            6 -> {
                // 按照绘制的方向
                upPath.moveTo(0f, imageHeight.toFloat())
                upPath.lineTo(0f, 0f)
                upPath.lineTo(triangleHeight.toFloat(), 0f)
                upPath.lineTo(0f, imageHeight.toFloat())
                upPath.moveTo(imageWidth - triangleHeight.toFloat(), imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), imageHeight.toFloat())
                upPath.lineTo(imageWidth.toFloat(), 0f)
            }

            else -> {}
        }
        path = upPath
    }

    override fun onDraw(canvas: Canvas) {
        initPaint()
        // createBitmap throws IllegalArgumentException when the width or height is 0, so this
        // needs the non-zero sizes from onMeasure.
        val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // 绘制子布局
        binding.textView.visibility = VISIBLE
        val bitmap1 = ViewBitmapUtils.getBitmap(binding.textView)
        binding.textView.visibility = INVISIBLE
        c.drawBitmap(bitmap1, 0f, 0f, null)
        // 更新画笔path
        buildPath()

        // 设置画笔 为 DST_OUT 模式
        paint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // 在矩形上抠出一块三角图形区域
        c.drawPath(path!!, paint!!)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs first so that the text view child is measured before onDraw snapshots it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        imageWidth = measureSize(widthMeasureSpec)
        imageHeight = measureSize(heightMeasureSpec)
        setMeasuredDimension(imageWidth, imageHeight)
        // 根据角度和高 计算直角边 用来画三角
        triangleHeight = abs(imageHeight * Math.tan(angle))
    }


    override fun setBackgroundColor(color: Int) {
        // Whatever color is passed, the text view gets the message_tag_blue_bg resource, so the
        // fill is part of the snapshot that onDraw cuts.
        binding.textView.setBackgroundColor(ContextCompat.getColor(AppContext.application, R.color.message_tag_blue_bg))
    }

    fun setText(charSequence: CharSequence) {
        binding.textView.text = charSequence
    }

    fun setTextColor(textColor: Int) {
        binding.textView.setTextColor(textColor)
    }

}
