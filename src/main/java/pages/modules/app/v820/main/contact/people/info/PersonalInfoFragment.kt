/*
 * Builds the view in code: a vertical list with one text row per field. Each row is a label string
 * formatted with the matching value from the user info that the service locator returns.
 */
package pages.modules.app.v820.main.contact.people.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * The signed-in user's own information (route /fragment/personalInfoFragment): name, account,
 * department and post, as the user info that the login stored holds them.
 */
open class PersonalInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val userInfo = ServiceLocator.getService(ICommonInfoProvider::class.java).getUserInfo()
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        // Each pair joins a label resource with the user info key whose value fills it; the order
        // here is the order on screen.
        val rows = listOf(
            R.string.start_personal_name to "displayname",
            R.string.start_personal_account to "loginid",
            R.string.start_personal_ou to "ouname",
            R.string.start_personal_title to "title"
        )
        for ((label, key) in rows) {
            val row = TextView(inflater.context)
            // getString passes the value as a format argument, so each label string needs a
            // placeholder for it.
            row.text = getString(label, userInfo.optString(key))
            layout.addView(row)
        }
        return layout
    }
}
