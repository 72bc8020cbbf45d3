/*
 * Contract for group membership data. The getters return members as string maps, some nested in
 * lists of lists. Adding, moving, removing and updating, plus the group, root and public loaders,
 * report through raw callbacks.
 */
package app.home.contract;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

public interface GroupMemberView {
    List<List<Map<String, String>>> getOrgMembers();

    List<List<Map<String, String>>> getPublicGroupMemberList();

    List<Map<String, String>> getGroupMembers();

    List<Map<String, String>> getSelectedMembers();

    void addMember(String memberId, ResponseCallback responseCallback);

    void loadGroup(String groupId, ResponseCallback responseCallback);

    void loadRoot(ResponseCallback responseCallback);

    void loadPublic(ResponseCallback responseCallback);

    /**
     * removeGroup is the only call here that takes no callback, so it returns no result to the
     * caller.
     */
    void removeGroup(String groupId);

    void removeMember(String memberId, ResponseCallback responseCallback);

    void updateGroup(String groupId, String groupName, ResponseCallback responseCallback);

    void moveMember(String memberId, String groupId, ResponseCallback responseCallback);
}
