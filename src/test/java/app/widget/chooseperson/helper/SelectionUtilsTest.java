/*
 * Checks the SelectionUtils routines that mark people in a picker as selected or selectable. Group
 * members and OU users are matched to the already chosen set by user guid, and group members to a
 * blocked list by sequence id; removeSelectable drops chosen entries that may still be deselected.
 * member builds a GroupUserBean with only the two ids these rules read.
 */
package app.widget.chooseperson.helper;

import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.Selectable;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which people can be chosen and which are already chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectionUtilsTest {

    private static GroupUserBean member(String guid, String sequenceid) {
        GroupUserBean user = new GroupUserBean();
        user.objectguid = guid;
        user.sequenceid = sequenceid;
        return user;
    }

    @Test
    public void groupMembersAreMarkedChosenBlockedOrFree() {
        GroupUserBean chosen = member("u1", "s1"), blocked = member("u2", "s2"), free = member("u3", "s3");
        UserBean alreadyChosen = new UserBean();
        alreadyChosen.userguid = "u1";
        // u1 matches the chosen UserBean by guid (userguid there, objectguid on the member) and s2
        // matches the blocked list; the final flag is false here, and the next test shows that
        // true makes an empty sequence id block selection.
        SelectionUtils.refreshGroupUserState(Collections.singleton(alreadyChosen), Collections.singletonList("s2"),
                Arrays.asList(chosen, blocked, free), false);
        // A chosen member stays selectable, so it can still be unticked.
        assertTrue(chosen.selected && chosen.canSelect);
        assertFalse(blocked.canSelect);
        assertTrue(free.canSelect && !free.selected);
    }

    @Test
    public void withoutSequenceIdAMemberCannotBeChosenWhenRequired() {
        GroupUserBean noSequence = member("u4", "");
        // Null chosen and blocked sets are accepted; with the flag true, the empty sequence id
        // alone makes the member unselectable.
        SelectionUtils.refreshGroupUserState(null, null, Collections.singletonList(noSequence), true);
        assertFalse(noSequence.canSelect);
    }

    @Test
    public void ouUsersAndChildOusFollowTheChosenSets() {
        OUBean ou = new OUBean();
        UserBean user = new UserBean();
        user.userguid = "u5";
        user.sequenceid = "s5";
        ou.userlist = new ArrayList<>(Collections.singletonList(user));
        OUBean child = new OUBean();
        ou.oulist = new ArrayList<>(Collections.singletonList(child));
        UserBean chosen = new UserBean();
        chosen.userguid = "u5";
        // The child OU is in the first set and a user with guid u5 is in the second, so both the
        // OU's own user and its child OU come out selected.
        SelectionUtils.refreshOuUserState(Collections.singleton(child), Collections.singleton(chosen), null, ou, false);
        assertTrue(user.selected);
        assertTrue(child.selected);
    }

    @Test
    public void removingSelectableKeepsLockedEntries() {
        GroupUserBean locked = member("a", "1"), open = member("b", "2");
        // locked is chosen but cannot be deselected; open is selectable and currently selected.
        locked.canSelect = false;
        open.selected = true;
        List<Selectable> chosen = new ArrayList<>(Arrays.asList(locked, open));
        SelectionUtils.removeSelectable(chosen);
        // Only the entry that may still be deselected is removed, and its selected flag is cleared
        // on the way out.
        assertEquals(Collections.singletonList(locked), chosen);
        assertFalse(open.selected);
    }
}
