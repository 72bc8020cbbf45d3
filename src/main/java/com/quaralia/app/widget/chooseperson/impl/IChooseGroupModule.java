package com.quaralia.app.widget.chooseperson.impl;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;

import java.util.List;

/**
 * Contract of choosing from custom groups; its presenter is created by name
 * ("ChooseGroupModulePresenter").
 */
public interface IChooseGroupModule {
    interface IPresenter {
        void start();

        /** 1: the user's own groups; other types come from the caller */
        void setGroupType(int groupType);

        boolean isRadioMode();

        void requestGroupList();

        List<GroupBean> getGroupList();

        void requestGroupMemberList(GroupBean group);
    }
}
