/*
 * Bundles a reminder's view, its animator, an icon resource id and description text; toString
 * reports it as ECRemindBean.
 */
package app.remind

import android.animation.ObjectAnimator
import android.view.View

data class RemindEntry(
    val remindView: View,
    val remindAnim: ObjectAnimator,
    val remindIcon: Int,
    val remindDesc: String
) {
    override fun toString(): String =
        "ECRemindBean(remindView=$remindView, remindAnim=$remindAnim, remindIcon=$remindIcon, remindDesc=$remindDesc)"
}
