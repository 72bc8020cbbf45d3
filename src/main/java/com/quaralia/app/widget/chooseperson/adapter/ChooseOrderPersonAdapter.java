package com.quaralia.app.widget.chooseperson.adapter;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.UserBean;

import java.util.List;

/**
 * The chosen people.
 */
public class ChooseOrderPersonAdapter extends ChooseOrderBaseAdapter<UserBean> {

    public ChooseOrderPersonAdapter(Context context, List<UserBean> datas) {
        super(context, datas);
    }

    @Override
    protected String getName(UserBean item) {
        return item.displayname;
    }
}
