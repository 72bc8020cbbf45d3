/*
 * Contract for producing the animators applied to a view.
 */
package animation

import android.animation.Animator
import android.view.View

interface BaseAnimator {
    fun createAnimators(view: View): Array<Animator>
}
