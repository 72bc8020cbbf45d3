package com.quaralia.app.widget.chooseperson.adapter;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;

import java.util.List;

/**
 * The chosen chat groups or discussion groups.
 */
public class ChooseOrderChatGroupAdapter extends ChooseOrderBaseAdapter<ChatGroupBean> {

    public ChooseOrderChatGroupAdapter(Context context, List<ChatGroupBean> datas) {
        super(context, datas);
    }

    @Override
    protected String getName(ChatGroupBean item) {
        return item.groupname;
    }
}
