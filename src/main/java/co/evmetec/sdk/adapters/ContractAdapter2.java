/*
 * Turns a flat list of store contracts into an expandable list. setContracts buckets them into two
 * parallel lists, group names and the contracts of each group, and every count, item and view
 * method indexes those lists by group and child position. Child rows show the formatted name and
 * price and send taps to the listener. Expanding or collapsing any group is passed on as a plain
 * true or false. Before setContracts runs, both lists are empty, so the list shows no groups.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.ContractI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's contracts grouped by their sub-group, in an expandable list. A tap on a contract
 * selects it, a tap on its areas asks for the map, and opening or closing a group is reported.
 */
public class ContractAdapter2 extends BaseExpandableListAdapter {

    /**
     * Callbacks for the hosting screen. onToggled gets only true on expand and false on collapse,
     * not which group changed.
     */
    public interface ContractActionListener {
        void onToggled(@NonNull Boolean isOn);

        void onShowContractAreas(@NonNull ContractI contract);

        void onContractSelected(@NonNull ContractI contract);
    }

    private final ContractActionListener listener;
    /**
     * Parallel to groups: index i in both lists is the same group. setContracts rebuilds both
     * together, so their sizes always match.
     */
    private final List<String> groupNames = new ArrayList<>();
    private final List<List<ContractF>> groups = new ArrayList<>();

    public ContractAdapter2(ContractActionListener listener) {
        this.listener = listener;
    }

    /**
     * Contracts without a sub-group go to a group with an empty name. Groups keep the order in
     * which their first contract comes.
     */
    public void setContracts(List<ContractF> contracts) {
        // Lookup by name merges contracts of one sub-group even when they are not adjacent. For
        // example, sub-groups A, B, A give group A with 2 contracts and group B with 1.
        Map<String, List<ContractF>> bySubGroup = new LinkedHashMap<>();
        for (ContractF contract : contracts) {
            // Only the first sub-group entity counts, so a contract listed under several
            // sub-groups appears once, under the first of them.
            String name = contract.subGroupEntities == null || contract.subGroupEntities.isEmpty()
                    ? "" : contract.subGroupEntities.get(0).name;
            List<ContractF> group = bySubGroup.get(name);
            if (group == null) {
                group = new ArrayList<>();
                bySubGroup.put(name, group);
            }
            group.add(contract);
        }
        // The lists are final, so their contents are replaced in place rather than swapped for new
        // lists.
        groupNames.clear();
        groups.clear();
        groupNames.addAll(bySubGroup.keySet());
        groups.addAll(bySubGroup.values());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is just the position. With hasStableIds false, ids are not relied on across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id comes from the contract's own getId, not its position.
        return groups.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groupNames.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rk_row_store_contract, parent, false);
        }
        ContractF contract = groups.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.contract_title)).setText(new ContractNameFormatter(context).getContractName(contract));
        ((TextView) convertView.findViewById(R.id.contract_price)).setText(ContractAdapter.getPriceDisplay(contract, context));
        // Both click listeners are set again on every bind, so a recycled row reports the contract
        // it now shows, not the one it showed before.
        convertView.setOnClickListener(v -> listener.onContractSelected(contract));
        // The areas view gets its own click listener and so handles its own taps. A tap there
        // fires onShowContractAreas instead of the row's onContractSelected.
        convertView.findViewById(R.id.contract_areas).setOnClickListener(v -> listener.onShowContractAreas(contract));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The listener is used without a null check, so the constructor must receive a non-null
        // one.
        listener.onToggled(true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        listener.onToggled(false);
    }
}
