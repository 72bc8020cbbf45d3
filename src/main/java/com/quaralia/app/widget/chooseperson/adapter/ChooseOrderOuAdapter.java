package com.quaralia.app.widget.chooseperson.adapter;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.OUBean;

import java.util.List;

/**
 * The chosen departments. Outside department mode a department stands for its people, and the
 * row shows how many they are.
 */
public class ChooseOrderOuAdapter extends ChooseOrderBaseAdapter<OUBean> {
    private boolean ouMode;

    public ChooseOrderOuAdapter(Context context, List<OUBean> datas) {
        super(context, datas);
    }

    public void setOuMode(boolean ouMode) {
        this.ouMode = ouMode;
        notifyDataSetChanged();
    }

    @Override
    protected String getName(OUBean item) {
        if (ouMode || item.userlist == null) {
            return item.ouname;
        }
        return item.ouname + " (" + item.userlist.size() + ")";
    }
}
