package app.widget.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;

import java.util.List;

/**
 * The group tab as its presenter drives it.
 */
public interface ChooseGroupView {

    void showGroupList(List<GroupBean> groupList);

    void showGroupMembers(GroupBean groupBean);
}
