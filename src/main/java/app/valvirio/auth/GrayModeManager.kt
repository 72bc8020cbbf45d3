/*
 * Desaturates app windows by giving each decor view a hardware layer whose paint carries a
 * color-matrix filter. The mode is persisted as a string, so activities opened later can read it.
 */
package app.valvirio.auth

import android.app.Activity
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import app.common.ConfigStore
import com.quaralia.core.util.EpointAppManager

object GrayModeManager {

    fun setGrayMode(isGrayMode: String) {
        // Only a changed value is stored and applied. "1" sets saturation 0 (gray), and any other
        // value sets 1, which restores full color on all tracked activities on their UI threads.
        if (ConfigStore.getString("wpl_key_graymode") != isGrayMode) {
            ConfigStore.putString("wpl_key_graymode", isGrayMode)
            val paint = Paint()
            val cm = ColorMatrix()
            cm.setSaturation(if (isGrayMode == "1") 0f else 1f)
            paint.colorFilter = ColorMatrixColorFilter(cm)
            EpointAppManager.getInstance().getActivityList().forEach { activity ->
                activity.runOnUiThread {
                    activity.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                    activity.window.decorView.invalidate()
                }
            }
        }
    }

    /**
     * Only the gray case is applied here. For any other stored value the activity keeps its
     * default layer.
     */
    fun applyGrayModeToActivity(activity: Activity) {
        if (TextUtils.equals(ConfigStore.getString("wpl_key_graymode"), "1")) {
            val paint = Paint()
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(cm)
            activity.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
    }
}
