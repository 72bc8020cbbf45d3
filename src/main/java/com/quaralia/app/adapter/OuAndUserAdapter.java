package com.quaralia.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * One level of the organisation: its sub-organisations (view type 0, by "ouname") and its people
 * (view type 1, rows with a "userguid", by "displayname").
 */
public class OuAndUserAdapter extends MapListAdapter {

    public OuAndUserAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        Map<String, String> item = getItem(position);
        return item != null && !TextUtils.isEmpty(item.get("userguid")) ? 1 : 0;
    }

    @Override
    protected String line1(Map<String, String> item) {
        return TextUtils.isEmpty(item.get("userguid")) ? item.get("ouname") : item.get("displayname");
    }

    @Override
    protected String line2(Map<String, String> item) {
        return TextUtils.isEmpty(item.get("userguid")) ? null : item.get("title");
    }
}
