package com.quaralia.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The chat groups of one list (0: the groups the user manages, 1: the groups the user joined),
 * one row per group with its name ("groupname").
 */
public class ChatGroupListAdapter extends MapListAdapter {
    public final int groupPosition;

    public ChatGroupListAdapter(Context context, int groupPosition, List<Map<String, String>> list) {
        super(context, list);
        this.groupPosition = groupPosition;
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
