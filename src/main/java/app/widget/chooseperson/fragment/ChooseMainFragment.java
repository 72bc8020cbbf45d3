package app.widget.chooseperson.fragment;

import com.quaralia.pagerouter.annotation.Route;

/**
 * The chooser's main tab (route /fragment/choosemain); the host's chosen sets, its presenter and
 * the tab behaviour come from ChooseBaseFragment.
 */
@Route(path = "/fragment/choosemain")
public class ChooseMainFragment extends ChooseBaseFragment {
}
