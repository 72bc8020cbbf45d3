package com.quaralia.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The chat groups by kind (heading rows) over the groups of each kind.
 */
public class ChatGroupExpandableAdapter extends GroupExpandableAdapter {

    public ChatGroupExpandableAdapter(Context context, List<Map<String, String>> groupList,
                                      List<List<Map<String, String>>> childList) {
        super(context, groupList, childList, false);
    }
}
