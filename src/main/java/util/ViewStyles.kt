/*
 * Top-level styling helpers for a search bar and rounded backgrounds, exposed to Java as the class
 * ViewStyles. resetStyle applies the defaults in order: it rounds the corners and hides the
 * divider, sets the background, sets both icons, then shows the bar. Each helper returns
 * immediately when given null.
 */
@file:JvmName("ViewStyles")

package util

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import app.common.AppContext
import app.common.device.DensityUtil
import com.quaralia.app.R
import ui.search.SearchBar

/**
 * 创建带圆角的背景
 */
fun createRoundedBackground(): GradientDrawable {
    val background = GradientDrawable()
    // This radius is used as raw pixels, unlike setRoundedBackground, which converts its radius
    // from dp.
    background.cornerRadius = 50f // 设置圆角半径
    background.setColor(
        AppContext.application.resources.getColor(
            R.color.main_fragment_grey_background
        )
    )
    return background
}


/**
 * 重置搜索栏样式
 */
fun resetStyle(searchBar: SearchBar?) {
    if (searchBar == null) return
    setSearchState(searchBar)
    applyBackground(searchBar)
    setIcons(searchBar)
    searchBar.showSearchBar()
}

/**
 * 设置搜索框背景
 */
fun applyBackground(
    searchBar: SearchBar?,
    color: Int = -1,
    valueColor: Int = ContextCompat.getColor(
        AppContext.application, R.color.main_fragment_grey_background
    )
) {
    if (searchBar == null) return
    val searchLayout = searchBar.searchLayout
    // The grey from createRoundedBackground is replaced at once by color, so only the corner
    // radius carries over. valueColor is passed separately to the search bar.
    val background = createRoundedBackground().apply {
        setColor(color)
    }
    searchLayout.background = background
    searchBar.setBackgroundValue(valueColor)
}


fun setRoundedBackground(
    view: View?,
    color: Int,
    radius: Float
) {
    if (view == null) return
    // Changes only an existing GradientDrawable. Any other background, or none, leaves the view
    // unchanged. The color argument is a resource id resolved through the view's context.
    view.background?.apply {
        if (this is GradientDrawable) {
            setColor(ContextCompat.getColor(view.context, color))
            cornerRadius = DensityUtil.dpToPx(view.context, radius).toFloat()
            view.background = this
        }
    }
}


fun setIcons(
    searchBar: SearchBar?,
    leftIcon: Int = R.mipmap.search_icon,
    voiceIcon: Int = R.mipmap.search_btn_voice
) {
    if (searchBar == null) return

    // 设置左侧图标
    searchBar.setLeftIcon(leftIcon)
    // 设置语音图标
    searchBar.setVoiceIcon(voiceIcon)
}

fun setSearchState(
    searchBar: SearchBar?,
    roundedCorners: Boolean = true,
    hideDivider: Boolean = true
) {
    if (searchBar == null) return
    // 设置圆角
    searchBar.setRoundedCorners(roundedCorners)
    //隐藏分隔线
    if (hideDivider) {
        searchBar.hideDivider()
    }
}
