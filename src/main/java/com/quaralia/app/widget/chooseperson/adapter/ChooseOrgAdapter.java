package com.quaralia.app.widget.chooseperson.adapter;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

/**
 * One level of the organisation: its departments (a tap opens one) and its people. People can be
 * chosen (select type 1); in ou mode the departments can (select type 0) and the people cannot.
 */
public class ChooseOrgAdapter extends ChooseBaseAdapter {
    public boolean ouMode;

    public ChooseOrgAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(Object item) {
        return item instanceof OUBean ? ((OUBean) item).ouname : ((UserBean) item).displayname;
    }

    @Override
    protected int getSelectType(Object item) {
        if (item instanceof OUBean) {
            return ouMode ? 0 : -1;
        }
        return ouMode ? -1 : 1;
    }

    @Override
    protected boolean opens(Object item) {
        return item instanceof OUBean;
    }
}
