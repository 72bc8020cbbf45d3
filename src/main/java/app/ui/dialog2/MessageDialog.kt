/*
 * A general-purpose dialog with an optional header, message, custom view container and two text
 * buttons, all on one inflated layout. Each setter returns the dialog through apply, so calls can
 * be chained. show() adjusts the message padding when the header is hidden at that moment. The
 * positive button dismisses after its callback, while the negative button only runs its callback.
 * bindInputWatcher ties the negative button's enabled state to an EditText.
 */
package app.ui.dialog2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.quaralia.ec.R
import app.common.device.DensityUtil
import app.databinding.EcDialogBinding
import androidx.appcompat.app.AppCompatDialog

class MessageDialog(context: Context?) : AppCompatDialog(context) {
    /**
     * The binding is first read in init, so inflation happens during construction and every setter
     * can run right after.
     */
    private val binding by lazy { EcDialogBinding.bind(View.inflate(getContext(), R.layout.ec_dialog, null)) }

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * 设置是否点击空白区域消失
     */
    fun setDismissible(dismissible: Boolean) = apply {
        setCancelable(dismissible)
        setCanceledOnTouchOutside(dismissible)
    }

    fun setMessage(message: CharSequence?) = apply {
        with(binding) {
            // A null or empty message hides the view entirely.
            if (message.isNullOrEmpty()) {
                tvMessage.visibility = View.GONE
            } else {
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = message
            }
        }
    }

    override fun show() {
        // The padding is applied on every show() while the header is GONE, and dp values are
        // converted to pixels at that time. For example, 58 dp becomes 116 px at density 2.
        // Nothing resets the padding if a header is shown later.
        if (binding.tvHeader.visibility == View.GONE) binding.tvMessage.setPadding(
            0,
            DensityUtil.dpToPx(58f),
            0,
            DensityUtil.dpToPx(40f)
        )
        super.show()
    }

    fun setPositiveButton(text: CharSequence?, clickListener: ((MessageDialog) -> Unit)? = null) =
        apply {
            // Null or empty text hides the button. Any click listener set by an earlier call stays
            // attached.
            if (text.isNullOrEmpty()) {
                binding.tvPositive.visibility = View.GONE
            } else {
                binding.tvPositive.visibility = View.VISIBLE
                with(binding.tvPositive) {
                    this.text = text
                    setOnClickListener {
                        clickListener?.invoke(this@MessageDialog)
                        dismiss()
                    }
                }
            }
        }

    fun setNegativeButton(
        text: CharSequence?,
        clickListener: ((MessageDialog) -> Unit)?
    ) = apply {
        // Unlike the positive button, text is set even when null, visibility is never changed, and
        // a click does not dismiss.
        with(binding.tvNegative) {
            this.text = text
            setOnClickListener {
                clickListener?.invoke(this@MessageDialog)
            }
        }
    }

    fun setHeader(text: CharSequence?) = apply {
        binding.tvHeader.text = text
        binding.tvHeader.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The default params are MATCH_PARENT width and WRAP_CONTENT height. Each call adds another
     * view to the container instead of replacing the last one.
     */
    fun addCustomView(addView: View?, layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, -2)) =
        apply {
            binding.customContainer.visibility = View.VISIBLE
            binding.customContainer.addView(addView, layoutParams)
        }

    fun bindInputWatcher(editText: EditText?) = apply {
        // A null EditText counts as empty, so the negative button starts disabled. Otherwise its
        // state matches the current text.
        binding.tvNegative.isEnabled = !editText?.text.isNullOrEmpty()
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The negative button is enabled only while the field has text. The watcher stays
                // attached to the EditText for as long as the EditText lives.
                binding.tvNegative.isEnabled = !s.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }
}
