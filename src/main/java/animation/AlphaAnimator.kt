/*
 * Builds a fade-in animation that raises a view's alpha to fully opaque.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlphaAnimator : BaseAnimator {
    private val alpha: Float

    constructor() {
        alpha = 0f
    }

    constructor(alpha: Float) {
        this.alpha = alpha
    }

    /**
     * Returns a single linear 300 ms animator that starts at the constructor's alpha. For example,
     * 0.5 runs 0.5 to 1, and the no-argument constructor starts at 0.
     */
    override fun createAnimators(view: View): Array<Animator> {
        val animation: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha, 1f)
        animation.setDuration(300)
        animation.setInterpolator(LinearInterpolator())
        return arrayOf(animation)
    }
}
