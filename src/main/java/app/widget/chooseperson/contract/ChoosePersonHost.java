package app.widget.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import java.util.LinkedHashSet;
import java.util.List;

import app.widget.chooseperson.tab.TabHelper;

/**
 * The page that hosts the choosing tabs: it keeps what has been chosen so far and finishes the
 * choice.
 */
public interface ChoosePersonHost {

    LinkedHashSet<UserBean> getChoosedUser();

    LinkedHashSet<OUBean> getChoosedOuBean();

    LinkedHashSet<ChatGroupBean> getChoosedChatGroup();

    /** Guids of people shown but not choosable. */
    List<String> getUnableUserGuids();

    ChoosePersonPresenter getPresenter();

    TabHelper getTabHelper();

    /** The chosen sets changed: refresh the summary. */
    void updateSelection();

    /** Ends the choice with what is chosen now. */
    void confirmChoose();
}
