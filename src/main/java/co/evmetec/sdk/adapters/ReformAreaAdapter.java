/*
 * Shows reform areas in an expandable list, one group per area. Each group shows the area's name
 * and a line-dot icon chosen by its code, and has exactly one child: the area's areas and rings as
 * a sorted, comma-separated string. Groups expand themselves whenever they are drawn. setAreas
 * supplies the data and refreshes the view; until then the list is null and no groups are
 * reported.
 */
package co.evmetec.sdk.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import co.evmetec.sdk.LineDotDrawables;
import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.RavkavReformAreaV1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReformAreaAdapter extends BaseExpandableListAdapter {

    private ArrayList<RavkavReformAreaV1.Area> areas;


    public ReformAreaAdapter() {
    }

    public void setAreas(ArrayList<RavkavReformAreaV1.Area> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    /**
     * childPosition is ignored because each group has a single child.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Copies into a new list so that sorting never reorders the area's own collection.
        List<String> areagtsAndRings = new ArrayList<>();
        areagtsAndRings.addAll(areas.get(groupPosition).getAreasAndRings());
        Collections.sort(areagtsAndRings);
        StringBuilder areagtsAndRingsString = new StringBuilder();
        // Adds a separator after every item but the last; for ["C", "A", "B"] this yields "A, B,
        // C", and an empty collection gives "".
        for (int i=0; i<areagtsAndRings.size(); i++) {
            areagtsAndRingsString.append(areagtsAndRings.get(i));
            if (i<areagtsAndRings.size()-1) {
                areagtsAndRingsString.append(", ");
            }
        }
        return areagtsAndRingsString.toString();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.rk_ring_child, parent, false);
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView;
        }

        textView.setText((String) getChild(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the joined string from getChild.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Called only for positions below getGroupCount, which is zero while areas is null.
        return areas.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (areas == null) {
            return 0;
        } else {
            return areas.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.rk_ring_group, parent, false);
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView;
        }

        RavkavReformAreaV1.Area area = (RavkavReformAreaV1.Area) getGroup(groupPosition);
        textView.setText(area.name);
        Drawable drawable = LineDotDrawables.getLineDotDrawable(parent.getContext(), area.code);
        // Places the icon on the right side at its own intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // The expand call needs an ExpandableListView; any other parent is left unchanged.
        if (parent instanceof ExpandableListView) {
            // Make sure group will always expand
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display-only and cannot be selected.
        return false;
    }
}
