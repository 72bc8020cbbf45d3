/*
 * Contract for picking a group. loadGroups reports through a raw callback, and the getters expose
 * group, member, org, public-group-member and recent lists as string maps.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

public interface GroupSelectView {
    String getPluginName();

    void loadGroups(boolean loadAll, ResponseCallback callback);

    List<Map<String, String>> getGroupList();

    List<List<Map<String, String>>> getMemberList();

    List<Map<String, String>> getOrgList();

    List<List<Map<String, String>>> getPublicGroupMemberList();

    List<Map<String, String>> getRecentList();

    void selectGroup(String groupId);
}
