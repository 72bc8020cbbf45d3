/*
 * Base for every tab page of the person chooser: initView binds to the activity when it implements
 * ChoosePersonHost, and the getters then read that host's chosen users, ous and chat groups, its
 * unselectable ids, its tab helper and its presenter. While no host is bound, each getter returns
 * null and each mode flag returns false. Subclasses override refreshData, isDataLoaded,
 * onCheckAllChanged and the back hooks. After the first resume that has a view, refreshData runs
 * again each time the page is shown. canChooseMore lets a subclass check the combined chosen count
 * against the presenter's limit before it adds a tick.
 */
package app.widget.chooseperson.fragment;

import android.os.Handler;
import android.view.View;

import com.quaralia.app.R;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import java.util.LinkedHashSet;
import java.util.List;

import app.widget.chooseperson.contract.ChoosePersonHost;
import app.widget.chooseperson.contract.ChoosePersonPresenter;
import app.widget.chooseperson.tab.TabController;
import app.widget.chooseperson.tab.TabHelper;
import mobile.platform.ui.frame.BaseFragment;

public abstract class ChooseBaseFragment extends BaseFragment implements TabController.Tab {

    /**
     * Bound to the looper of the thread that builds the fragment. onDestroyView drops its pending
     * callbacks and sets it to null.
     */
    public Handler handler = new Handler();

    /**
     * Set only in initView, and only when the activity implements ChoosePersonHost, so every
     * accessor below checks it for null.
     */
    public ChoosePersonHost host;

    /**
     * Turns true on the first onResume that has a view and is never reset here. Until then
     * onHiddenChanged does not call refreshData.
     */
    public boolean viewReady = false;

    public void refreshHost() {
        if (host != null) {
            host.updateSelection();
        }
    }

    public ChoosePersonPresenter getPresenter() {
        return (host == null) ? null : host.getPresenter();
    }

    public void initView() {
        if (getActivity() instanceof ChoosePersonHost) {
            host = (ChoosePersonHost) getActivity();
        }

        pageControl.getNavBar().getViewHolder().nbRoot.setVisibility(View.GONE);
    }

    public TabHelper getHostHelper() {
        if (host != null) {
            return host.getTabHelper();
        } else {
            return null;
        }
    }

    /**
     * These getters return null without a host, so callers such as the select listeners check the
     * result before editing it.
     */
    public LinkedHashSet<ChatGroupBean> getChoosedChatGroups() {
        if (host != null) {
            return host.getChoosedChatGroup();
        }
        return null;
    }

    public LinkedHashSet<OUBean> getChoosedOuBeans() {
        if (host != null) {
            return host.getChoosedOuBean();
        }
        return null;
    }

    public LinkedHashSet<UserBean> getChoosedUsers() {
        if (host != null) {
            return host.getChoosedUser();
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    public void refreshData() {

    }

    public boolean isDataLoaded() {
        return false;
    }

    public void onCheckAllChanged(boolean checked) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewReady && !hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            viewReady = true;
        }
    }

    /**
     * Ids that cannot be chosen. SelectionUtils matches them against a user's guid and sequenceid.
     */
    public List<String> getUnableUsers() {
        if (host != null) {
            return host.getUnableUserGuids();
        }
        return null;
    }

    public boolean isSingleSelect() {
        ChoosePersonPresenter presenter = getPresenter();
        if (presenter == null) {
            return false;
        }
        return presenter.isSingleSelect();
    }

    public boolean isSelectEnabled() {
        ChoosePersonPresenter presenter = getPresenter();
        if (presenter == null) {
            return false;
        }
        return presenter.isSelectEnabled();
    }


    /**
     * As with the other mode flags, false is the answer whenever no presenter is reachable through
     * the host.
     */
    public boolean isRadioMode() {
        ChoosePersonPresenter presenter = getPresenter();
        if (presenter == null) {
            return false;
        }
        return presenter.isRadioMode();
    }

    public boolean isOuMode() {
        ChoosePersonPresenter presenter = getPresenter();
        return presenter != null && presenter.isOuMode();
    }

    /**
     * Whether one more may be ticked: all that is chosen (people, departments and groups) against
     * the caller's maxChooseCount (0: no limit); if not, says so.
     */
    public boolean canChooseMore() {
        ChoosePersonPresenter presenter = getPresenter();
        int max = presenter == null ? 0 : presenter.getMaxChooseCount();
        // With max 5 and 2 users, 2 ous and 1 chat group chosen, 5 < 5 fails, so the toast shows
        // and false is returned. A max of 0 or below skips the count.
        if (max <= 0 || getChoosedUsers().size() + getChoosedOuBeans().size() + getChoosedChatGroups().size() < max) {
            return true;
        }
        toast(getString(R.string.choose_person_more_than_max, max));
        return false;
    }

    /**
     * Both hooks return false by default; ChooseGroupFragment overrides them to step back from
     * members to groups.
     */
    public boolean handleBack() {
        return false;
    }

    public boolean onBackHandled() {
        return false;
    }
}
