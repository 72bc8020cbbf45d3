/*
 * A settings-style row with a main title, a subtitle and one right-hand control. The right side
 * shows an icon, text or a switch, chosen by rightMode. init calls bindViews, which inflates the
 * layout and caches the child views. Each setter stores its value and calls refresh, which turns
 * the stored state into text and child visibility. Setters return the row for chaining.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaralia.ec.R

/*
* 通用状态列表项View
*
* */
open class ECStatusItemView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : FrameLayout(context!!, attrs) {

    // 主标题
    private var mainTitleView: TextView? = null

    // 副标题
    private var auxiliaryTitleView: TextView? = null

    // 右边的文字
    private var rightTextView: TextView? = null

    // 右边的图标
    private var rightIconView: ImageView? = null

    // 右边的开关
    private var rightSwitch: Switch? = null

    // 主标题文字
    private var mainTitle: String? = null

    // 副标题文字
    private var auxiliaryTitle: String? = null

    // 右边的内容
    private var rightText: String? = null

    // 右边状态：1 图标，2 文字，3 开关，其他不处理
    private var rightMode = 0

    // 刷新
    fun refresh() {
        // Relies on bindViews having cached the children; the !! calls throw if refresh ran before
        // it.
        if (!TextUtils.isEmpty(mainTitle)) {
            mainTitleView!!.text = mainTitle
            mainTitleView!!.visibility = VISIBLE
        } else {
            mainTitleView!!.visibility = GONE
        }

        if (!TextUtils.isEmpty(auxiliaryTitle)) {
            auxiliaryTitleView!!.text = auxiliaryTitle
            auxiliaryTitleView!!.visibility = VISIBLE
        } else {
            auxiliaryTitleView!!.visibility = GONE
        }

        // Any mode other than 1 to 3 (the default 0 included) leaves the right-side children at
        // their current visibility.
        when (rightMode) {
            // 模式-图标
            1 -> {
                rightIconView!!.visibility = VISIBLE
                rightSwitch!!.visibility = GONE
                rightTextView!!.visibility = GONE
            }
            // 模式-文字
            2 -> {
                rightIconView!!.visibility = GONE
                rightSwitch!!.visibility = GONE
                // Example: setRightMode(2) with rightText null hides the icon, the switch and the
                // text alike.
                if (!TextUtils.isEmpty(rightText)) {
                    rightTextView!!.text = rightText
                    rightTextView!!.visibility = VISIBLE
                } else {
                    rightTextView!!.visibility = GONE
                }
            }
            // 模式-开关
            3 -> {
                rightIconView!!.visibility = GONE
                rightTextView!!.visibility = GONE
                rightSwitch!!.visibility = VISIBLE
            }
        }
    }

    // 绑定视图
    fun bindViews() {
        // Inflates into this view, so each call adds another copy of the layout; init runs it
        // once.
        LayoutInflater.from(context).inflate(R.layout.ec_status_item_view, this)
        val rootLayout = findViewById<ConstraintLayout>(R.id.cl_root)
        mainTitleView = findViewById(R.id.tv_main_title)
        auxiliaryTitleView = findViewById(R.id.tv_auxiliary_title)
        rightTextView = findViewById(R.id.tv_right)
        rightIconView = findViewById(R.id.iv_right)
        rightSwitch = findViewById(R.id.s_right)
    }

    /*
    * 以下为外部调用方法
    * */

    // 设置主标题文字
    fun setMainTitle(title: String?): ECStatusItemView {
        mainTitle = title
        refresh()
        return this
    }

    // 设置右边状态
    fun setRightMode(mode: Int): ECStatusItemView {
        // The mode is not range-checked; see refresh for what values outside 1 to 3 do.
        rightMode = mode
        refresh()
        return this
    }

    // 设置右边的文字
    fun setRightText(text: String?): ECStatusItemView {
        // The text is only shown while rightMode is 2.
        rightText = text
        refresh()
        return this
    }

    /**
     * Declared after the view fields, so their null initializers run first and the references set
     * by bindViews are not overwritten.
     */
    init {
        bindViews()
    }
}
