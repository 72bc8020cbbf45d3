/*
 * Rewrites the density fields of both the application's and a given context's DisplayMetrics so
 * that the screen width equals designWidth dp. It does this only after setScaleEnabled(true) and
 * only in portrait. applyScale must run again for each new context, because only that context's
 * metrics and the application's are changed.
 */
package app.util2

import android.content.Context
import app.common.AppContext

/**
 * 按设计宽度调整屏幕密度
 */
object DensityScaler {

    /**
     * App的基础设计宽度,单位为dp
     */
    private var designWidth = 375.0

    /**
     * 是否启用调整
     */
    private var scaleEnabled = false

    /**
     * 调整系统尺寸
     */
    fun applyScale(context: Context?) {
        if (scaleEnabled && context != null) {
            val application = AppContext.application
            val displayMetrics = application.resources.displayMetrics
            // 获取屏幕宽度
            val pixelsWidth = displayMetrics.widthPixels
            if (pixelsWidth > displayMetrics.heightPixels) {
                // 只处理竖屏模式
                return
            }

            // Example: a screen 1080 px wide gives a density of 1080 / 375 = 2.88 and a densityDpi
            // of 460. scaledDensity keeps the user's font scale ratio (scaledDensity / density) on
            // top of that.
            val scale = pixelsWidth / designWidth
            val scaledDensity = scale * (displayMetrics.scaledDensity / displayMetrics.density)
            val density = scale.toFloat()
            val scaledDensityFloat = scaledDensity.toFloat()
            val densityDpi = (scale * 160).toInt()

            // Update DisplayMetrics objects.
            displayMetrics.density = density
            displayMetrics.scaledDensity = scaledDensityFloat
            displayMetrics.densityDpi = densityDpi

            // 同时覆盖传入 context 的 metrics
            val activityDisplayMetrics = context.resources.displayMetrics
            // Update DisplayMetrics objects.
            activityDisplayMetrics.density = density
            activityDisplayMetrics.scaledDensity = scaledDensityFloat
            activityDisplayMetrics.densityDpi = densityDpi
        }
    }

    /**
     * 设置是否启用调整
     * @param enabled
     */
    fun setScaleEnabled(enabled: Boolean) {
        this.scaleEnabled = enabled
    }
}
