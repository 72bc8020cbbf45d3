/*
 * Shows a screenshot in a dialog that lets the user open a help page with a yes or no answer,
 * share the screenshot, or close. The secondary constructor passes the screenshot path through
 * fragment arguments. onCreateView reads the path back into screenshotPath and inflates binding,
 * and initView then relies on both to load the image with Glide and wire the buttons. Every button
 * handler ends by dismissing the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.quaralia.app.R
import com.quaralia.app.widget.sendto.SendToActivity
import app.ui.binding.HelperDialogBinding
import app.popup.BaseDialog
import app.util2.PageJumper
import app.common.AppContext
import util.UserSession
import app.ui.sendto.SendToData

open class HelperDialog : BaseDialog {
    private lateinit var binding: HelperDialogBinding
    private var screenshotPath: String = ""
    private val argsBundle = Bundle()

    constructor() : super()

    /**
     * The path goes into arguments rather than only into the field, because a recreated fragment
     * is rebuilt through the no-argument constructor and gets only its saved arguments back.
     */
    constructor(screenshotPath: String) : this() {
        argsBundle.putString("screenshotPath", screenshotPath)
        arguments = argsBundle
    }

    private fun onYesClick(view: View) {
        // The help page receives type "1" for the yes button and "0" for the no button.
        openHelpPage("1")
        dismiss()
    }

    private fun onNoClick(view: View) {
        openHelpPage("0")
        dismiss()
    }

    private fun onShareClick(view: View) {
        // The path is set on the shared SendToData instance before SendToActivity is started.
        SendToData.getInstance().filePath = screenshotPath
        SendToActivity.start(activity)
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    open fun showDialog(fm: FragmentManager) {
        show(fm, "helper_dialog")
    }

    override fun initSize() {
        // Both sides are 80% of the screen; a 1000 x 2000 px display gives an 800 x 1600 dialog.
        dialogHeight = AppContext.application.resources.displayMetrics.heightPixels * 0.8f
        dialogWidth = AppContext.application.resources.displayMetrics.widthPixels * 0.8f
    }

    override fun initView(rootView: View) {
        val window = dialog?.window
        if (window != null) {
            val lp = window.attributes
            lp.windowAnimations = R.style.Animation_AppCompat_Dialog
            window.attributes = lp
        }
        Glide.with(this).load(screenshotPath).into(binding.ivScreenshot)

        // The share button is made visible only for an IM-authorised session; otherwise it keeps
        // the layout's visibility.
        if (UserSession.getInstance().isIMAuth) {
            binding.btnShare.visibility = View.VISIBLE
        }

        binding.btnYes.setOnClickListener { onYesClick(it) }
        binding.btnNo.setOnClickListener { onNoClick(it) }
        binding.btnShare.setOnClickListener { onShareClick(it) }
        binding.ivClose.setOnClickListener { onCloseClick(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HelperDialogBinding.inflate(inflater, container, false)
        // A missing argument becomes an empty path, which is then used by both the image load and
        // the help-page query.
        screenshotPath = arguments?.getString("screenshotPath") ?: ""
        return binding.root
    }

    private fun openHelpPage(type: String) {
        // The extra data has the form "type=1&filepath=/path/shot.png", and the path is inserted
        // as is, without encoding.
        PageJumper.openAppEntry(
            lifecycleOwner = this,
            appId = getString(R.string.mini_helpcenter_add),
            uriExtraData = "type=${type}&filepath=$screenshotPath",
            isHideTitlebar = true
        )
    }
}
