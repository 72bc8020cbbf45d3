package com.quaralia.app.v820.main.contact.group.my_group_management.my_common;

import android.content.Context;

import com.quaralia.app.adapter.MapListAdapter;

import java.util.List;
import java.util.Map;

/**
 * The user's own groups, one row each by "groupname". A default group ("isdefault" "1") stays
 * first: it cannot be dragged, nor another group onto its place.
 */
public class ContactMineGroupCommonAdapter extends MapListAdapter {

    public ContactMineGroupCommonAdapter(List<Map<String, String>> list, Context context) {
        super(context, list);
    }

    public boolean isFirstItemFixed() {
        Map<String, String> first = getItem(0);
        return first != null && "1".equals(first.get("isdefault"));
    }

    @Override
    protected String line1(Map<String, String> item) {
        return item.get("groupname");
    }

    @Override
    protected String line2(Map<String, String> item) {
        return null;
    }
}
