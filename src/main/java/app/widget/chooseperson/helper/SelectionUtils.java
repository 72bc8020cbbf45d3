/*
 * Static helpers that keep row flags in step with the host's chosen sets. Both refresh methods
 * mark a user unselectable when its guid or sequenceid is in the unable list, or when
 * selectEnabled is set and it has no sequenceid; they then recompute selected. removeSelectable
 * clears the selectable entries for radio mode. Null chosen or unable collections are treated as
 * empty. An exception inside a loop is printed and swallowed, so rows before it stay updated.
 */
package app.widget.chooseperson.helper;

import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.Selectable;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SelectionUtils {

    /**
     * selected comes from contains on the converted UserBean, so it follows UserBean equality.
     */
    public static void refreshGroupUserState(Collection<UserBean> checkedUsers, Collection<String> unableUsers, Collection<GroupUserBean> groupUsers, Boolean selectEnabled) {
        if (checkedUsers == null) {
            checkedUsers = new LinkedHashSet<>();
        }
        if (unableUsers == null) {
            unableUsers = Collections.emptyList();
        }

        try {
            for (GroupUserBean user : groupUsers) {
                if (unableUsers.contains(user.objectguid) || unableUsers.contains(user.sequenceid)) {
                    user.canSelect = false;
                } else {
                    user.canSelect = true;
                    // Example: for a user not in the unable list with an empty sequenceid,
                    // selectEnabled true gives canSelect false, while selectEnabled false keeps
                    // the user selectable.
                    if ((selectEnabled) && TextUtils.isEmpty(user.sequenceid)) {
                        user.canSelect = false;
                    }
                }
                user.selected = checkedUsers.contains(user.convert2UserBean());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selectability rules for one ou's users. Here selected is matched by userguid, so a user
     * taken out of checkedUsers (on another tab) is unticked too.
     */
    public static void refreshOuUserState(Collection<OUBean> checkedOus, Collection<UserBean> checkedUsers,
                                          Collection<String> unableUsers, OUBean ou, Boolean selectEnabled) {
        if (checkedUsers == null) {
            checkedUsers = new LinkedHashSet<>();
        }

        if (unableUsers == null) {
            unableUsers = Collections.emptyList();
        }

        try {
            for (UserBean user : ou.userlist) {
                if (unableUsers.contains(user.userguid) || unableUsers.contains(user.sequenceid)) {
                    user.canSelect = false;
                } else {
                    user.canSelect = true;
                    if ((selectEnabled) && TextUtils.isEmpty(user.sequenceid)) {
                        user.canSelect = false;
                    }
                }
                // Starts unticked and becomes ticked only on a userguid match, so users missing
                // from checkedUsers lose their tick.
                user.selected = false;
                for (UserBean userBean : checkedUsers) {
                    if (userBean.userguid.equals(user.userguid)) {
                        user.selected = true;
                        break;
                    }
                }
            }

            // Without checkedOus the child ous keep their flags. Otherwise each child is set by
            // contains.
            if (checkedOus == null)
                return;
            for (OUBean ouBean : ou.oulist) {
                ouBean.selected = checkedOus.contains(ouBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entries with canSelect false stay in the collection and keep their flag. Removal goes
     * through the iterator, so the loop can delete while walking, and a null collection is left as
     * is.
     */
    public static void removeSelectable(Collection<? extends Selectable> datas) {
        if (datas == null) {
            return;
        }

        Iterator<? extends Selectable> iterator = datas.iterator();
        while (iterator.hasNext()) {
            Selectable selectable = iterator.next();
            if (selectable.canSelect) {
                selectable.selected = false;
                iterator.remove();
            }
        }
    }

}
