/*
 * Shows a non-cancellable loading dialog that does not dim the screen, with a transparent
 * background and an optional message line. Each onStart builds a new LoadingDrawable, sets it as
 * loadingView's background and starts it through Animatable.
 */
package app.ui.dialog2

import android.content.Context
import android.graphics.drawable.Animatable
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AppCompatDialog
import app.applet.databinding.WaitDialogBinding
import app.web.chrome2.loading.LoadingDrawable
import com.quaralia.ec.R

/**
 * 带旋转加载动画的等待框
 */
class WaitDialog(context: Context?) : AppCompatDialog(context) {

    private val binding by lazy { WaitDialogBinding.bind(View.inflate(context, R.layout.ec_layout_wait_dialog, null)) }

    private var animationSet: AnimationSet? = null

    private var loadingDrawable: LoadingDrawable? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(android.R.style.Animation_Toast)
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        // setCancelable(false) blocks the back key and outside touches, so only an explicit
        // dismiss closes it.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCancelable(false)

        animationSet = AnimationSet(true)
        // A full turn about the view's own centre (pivot at 0.5 of its width and height),
        // repeating forever (-1), at one second per turn with constant speed from the linear
        // interpolator.
        val animation = RotateAnimation(
            0f,
            359f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.repeatCount = -1
        animation.startOffset = 0
        animation.duration = 1000
        val interpolator = LinearInterpolator()
        animationSet?.interpolator = interpolator
        animationSet?.addAnimation(animation)
    }


    fun setMessage(text: CharSequence?): WaitDialog {
        // A null or empty text hides the message, so a reused dialog drops an earlier message.
        if (text.isNullOrEmpty()) {
            binding.tvMessage.visibility = View.GONE
        } else {
            binding.tvMessage.apply {
                visibility = View.VISIBLE
                setText(text)
            }
        }
        return this
    }

    override fun onStart() {
        super.onStart()
        // A new drawable is built on every start and replaces the previous background, so each
        // showing runs its own animation.
        loadingDrawable = LoadingDrawable.Builder(context, 0).build()
        binding.loadingView.background = loadingDrawable
        loadingDrawable?.let { (it as Animatable).start() }
    }

}
