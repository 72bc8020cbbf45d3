package com.quaralia.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The recent contacts: one row per person, the name ("displayname") over the organisation
 * ("ouname").
 */
public class ContactRecentUserAdapter extends MapListAdapter {

    public ContactRecentUserAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    protected String line1(Map<String, String> item) {
        return item.get("displayname");
    }

    @Override
    protected String line2(Map<String, String> item) {
        return item.get("ouname");
    }
}
