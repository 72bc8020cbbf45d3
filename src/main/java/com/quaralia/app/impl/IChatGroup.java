package com.quaralia.app.impl;

import java.util.List;
import java.util.Map;

/**
 * Contract of the chat-group lists; its presenter is created by name ("ChatGroupPresenter").
 */
public interface IChatGroup {
    interface IPresenter {
        void start();

        void updateData();

        void onDestroy();

        void clickItem(int groupPosition, int childPosition);

        /** the members of each list, by list position */
        List<List<Map<String, String>>> getMemberList();

        void filterGroupData(String keyword);

        void onCreateSuccess(Map<String, String> group);

        void onUpdate(Map<String, String> group);

        void onDelete(String groupId, String groupNameOrType);

        void onGetAllGroupsDone();
    }
}
