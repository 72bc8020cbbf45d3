package pages.modules.app.v820.main.contact.people.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.PersonWorkDetailFragmentBinding

/**
 * A colleague's work detail (route /fragment/personWorkDetailFragment): the post ("title") and its
 * description ("remark") that the opener passes in the arguments, on wpl_person_work_detail_fragment.
 */
open class PersonWorkDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PersonWorkDetailFragmentBinding.inflate(inflater, container, false)
        binding.workDutyText.text = arguments?.getString("title").orEmpty()
        binding.workDutyContentText.text = arguments?.getString("remark").orEmpty()
        return binding.root
    }
}
