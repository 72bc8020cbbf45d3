package com.quaralia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.List;
import java.util.Map;

/**
 * Groups and their members as an expandable list: a group row by "groupname" (by "ouname" when the
 * groups are organisations) with its member count, a member row by "displayname". Every row
 * carries its group position under R.id.tag1 and its member position under R.id.tag2 (-1 on a
 * group row), which a long press reads back.
 */
public class GroupExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Map<String, String>> groups;
    private final List<List<Map<String, String>>> members;
    private final boolean isOu;

    public GroupExpandableAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> members, boolean isOu) {
        this.context = context;
        this.groups = groups;
        this.members = members;
        this.isOu = isOu;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Map<String, String>> children = members == null || groupPosition >= members.size() ? null : members.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return members.get(groupPosition).get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Map<String, String> group = getGroup(groupPosition);
        String name = group.get(isOu ? "ouname" : "groupname");
        return row(convertView, name + " (" + getChildrenCount(groupPosition) + ")", 1, groupPosition, -1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, getChild(groupPosition, childPosition).get("displayname"), 3, groupPosition, childPosition);
    }

    private View row(View convertView, String text, int indent, int groupPosition, int childPosition) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad * indent, pad, pad, pad);
        row.setText(text);
        row.setTag(R.id.tag1, groupPosition);
        row.setTag(R.id.tag2, childPosition);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
