package com.quaralia.app.widget.chooseperson.adapter;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;

/**
 * The custom groups (state 0: a tap opens the group) or the members of one group (state 1: each
 * member can be chosen, select type 1).
 */
public class ChooseGroupAdapter extends ChooseBaseAdapter {

    public ChooseGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(Object item) {
        if (item instanceof GroupBean) {
            return ((GroupBean) item).groupname;
        }
        return item instanceof GroupUserBean ? ((GroupUserBean) item).displayname : "";
    }

    @Override
    protected int getSelectType(Object item) {
        return item instanceof GroupUserBean ? 1 : -1;
    }
}
