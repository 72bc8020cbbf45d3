package com.quaralia.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The path of organisations above the one shown ("ouname" of each); a tap goes back to that one.
 */
public class ParentOuAdapter extends MapListAdapter {

    public ParentOuAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    protected String line1(Map<String, String> item) {
        return item.get("ouname");
    }

    @Override
    protected String line2(Map<String, String> item) {
        return null;
    }
}
