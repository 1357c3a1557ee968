/*
 * ListView adapter that shows each GroupTree as one line in the platform's single-line layout,
 * with its primary group's name as the text.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.database.entity.GroupTree;

import java.util.ArrayList;
import java.util.List;

/**
 * The contract store's primary groups, one row each with the group's name. getItem gives the
 * GroupTree of the row.
 */
public class ContractListAdapter2 extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before setGroups. The caller's list is kept as is, and it
     * must not be null, because getCount reads its size without a check.
     */
    private List<GroupTree> groups = new ArrayList<>();

    public void setGroups(List<GroupTree> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is itself a TextView, which is why getView casts
            // convertView directly.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(groups.get(position).primaryGroup.name);
        return convertView;
    }
}
