package app.widget.chooseperson.fragment;

import com.quaralia.pagerouter.annotation.Route;

/**
 * The chooser's people tab (route /fragment/chooseperson); the host's chosen sets, its presenter
 * and the tab behaviour come from ChooseBaseFragment.
 */
@Route(path = "/fragment/chooseperson")
public class ChoosePersonFragment extends ChooseBaseFragment {
}
