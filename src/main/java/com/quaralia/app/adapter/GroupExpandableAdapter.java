package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.List;
import java.util.Map;

/**
 * Two-level list of maps: a heading row for each entry of the group list over the rows of its
 * entry in the child list. The lists stay the caller's, so notifyDataSetChanged shows their
 * changes. Every row carries its group position under R.id.tag1 and its child position under
 * R.id.tag2 (-1 on a heading), which the page reads back on a long press.
 */
public class GroupExpandableAdapter extends BaseExpandableListAdapter {
    protected final Context context;
    protected final List<Map<String, String>> groupList;
    protected final List<List<Map<String, String>>> childList;
    /** true when the headings are organisations (ouname), false when they are groups */
    protected final boolean isOu;

    public GroupExpandableAdapter(Context context, List<Map<String, String>> groupList,
                                  List<List<Map<String, String>>> childList, boolean isOu) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        this.isOu = isOu;
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Map<String, String>> children = childList != null && groupPosition < childList.size() ? childList.get(groupPosition) : null;
        return children == null ? 0 : children.size();
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView row = row(convertView, 12);
        row.setTypeface(Typeface.DEFAULT_BOLD);
        Map<String, String> group = getGroup(groupPosition);
        String title = isOu ? group.get("ouname") : label(group);
        row.setText(title + " (" + getChildrenCount(groupPosition) + ")");
        row.setTag(R.id.tag1, groupPosition);
        row.setTag(R.id.tag2, -1);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView row = row(convertView, 36);
        row.setTypeface(Typeface.DEFAULT);
        row.setText(label(getChild(groupPosition, childPosition)));
        row.setTag(R.id.tag1, groupPosition);
        row.setTag(R.id.tag2, childPosition);
        return row;
    }

    /** the shown name of a row: a group's, a person's or an organisation's */
    protected String label(Map<String, String> item) {
        for (String key : new String[]{"groupname", "displayname", "ouname", "title"}) {
            String value = item.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private TextView row(View convertView, int startDp) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView row = new TextView(context);
        row.setPadding((int) (startDp * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
