/*
 * Shows the contracts of a single contract type as a two-level list: each group is one transport
 * type from that type's rpTransportTypes, and its children are that transport type's contracts.
 * setContractType wraps the type in a ContractGroup and refreshes; until then the adapter has no
 * groups. The adapter is itself the click listener of every child row, mapping a click back to
 * positions through the holder in the view tag and reporting it to the Callback, as it also does
 * for group expand and collapse. The Callback must be set before any of these events, since it is
 * called without a null check.
 */
package co.evmetec.sdk.adapters.rp;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.evmetec.sdk.ContentFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;

import java.util.ArrayList;

public class RpContractsAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    public interface Callback {
        void onContractClick(RPContractTransportType transportType, RPContract contract);
        void onGroupToggled(Boolean isExpanded, RPContractTransportType transportType);
    }

    /**
     * Pairs a contract type's name with its transport types; getCount is the group count the
     * adapter reports.
     */
    public static class ContractGroup {
        String name;
        ArrayList<RPContractTransportType> transportTypes;

        public ContractGroup(String name, ArrayList<RPContractTransportType> transportTypes) {
            this.name = name;
            this.transportTypes = transportTypes;
        }

        public int getCount() {
            return transportTypes.size();
        }
    }

    private Callback listener;
    private ContractGroup contractGroup;

    public void setOnContractClickListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition indexes the transport types and childPosition that transport type's
        // contracts, so both must be in range of the current ContractGroup.
        return contractGroup.transportTypes.get(groupPosition).contracts.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, so ids never tell rows apart, and hasStableIds reports
        // false to match.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        final RPContract contract = (RPContract) getChild(groupPosition, childPosition);
        View view;
        ChildViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.rp_rk_contract_child_item, parent, false);
            viewHolder = new ChildViewHolder(view);
            // The listener is attached only when a row is inflated; a recycled row already carries
            // it.
            viewHolder.itemView.setOnClickListener(this);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Positions are rewritten on every bind so a click on a recycled row resolves to the
        // contract it shows now, not the one it showed before.
        viewHolder.childPosition = childPosition;
        viewHolder.groupPosition = groupPosition;

        viewHolder.nameView.setText(contract.name);
        viewHolder.descriptionView.setText(contract.description);
        viewHolder.priceView.setText(ContentFormatter.formatShekels(ctx, contract.priceCents));
        // OR-ing the strike-through flag is idempotent across rebinds, so the full price,
        // formatted from priceCents, stays crossed out beside the discounted price.
        viewHolder.priceView.setPaintFlags(viewHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.priceAfterDiscountView.setText(ContentFormatter.formatShekels(ctx, contract.priceAfterDiscount));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return contractGroup.transportTypes.get(groupPosition).contracts.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contractGroup.transportTypes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (contractGroup == null) {
            return 0;
        }
        return contractGroup.getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.rp_rk_contract_group_item, parent, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        }
        RPContractTransportType transportType = (RPContractTransportType) getGroup(groupPosition);
        holder.nameView.setText(transportType.name);
        // Both branches set the icon and background, so a recycled group row never keeps the look
        // of its earlier state.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.drawable.expand_less);
            view.setBackgroundColor(parent.getContext().getResources().getColor(R.color.rp_contracts_list_group_row));
        } else {
            holder.indicatorView.setImageResource(R.drawable.expand_more);
            view.setBackgroundColor(parent.getContext().getResources().getColor(R.color.sdk_white));
        }
        return view;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Expansion reports true with the expanded group's transport type.
        listener.onGroupToggled(true, (RPContractTransportType) getGroup(groupPosition));
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Collapse reports false with a null transport type, so the receiver cannot tell which
        // group closed.
        listener.onGroupToggled(false, null);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; their clicks reach onClick through the listener set
        // on each row view.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the row's itemView, whose tag is its ChildViewHolder, holding the
        // positions saved at the last bind.
        ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();
        RPContract contract = (RPContract)getChild(viewHolder.groupPosition, viewHolder.childPosition);
        RPContractTransportType transportType = (RPContractTransportType) getGroup(viewHolder.groupPosition);
        // If either lookup gives null, no callback is made.
        if (contract == null) return;
        if (transportType == null) return;
        listener.onContractClick(transportType, contract);
    }

    public void setContractType(RPContractType contractType) {
        // The new ContractGroup keeps the type's own rpTransportTypes list and replaces the
        // previous group before the rows are redrawn.
        this.contractGroup = new ContractGroup(contractType.name, contractType.rpTransportTypes);
        notifyDataSetChanged();
    }

    static class GroupViewHolder {
        TextView nameView;
        final ImageView indicatorView;
        GroupViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.rp_contract_type_name);
            indicatorView = (ImageView) view.findViewById(R.id.img_indicator_group_item);
        }
    }

    static class ChildViewHolder  {
        final TextView nameView;
        final TextView descriptionView;
        final TextView priceView;
        final TextView priceAfterDiscountView;
        final View itemView;
        /**
         * Set in getChildView on each bind and read back in onClick.
         */
        int groupPosition;
        int childPosition;
        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            this.nameView = itemView.findViewById(R.id.contract_name);
            this.descriptionView = itemView.findViewById(R.id.contract_description);
            this.priceView = itemView.findViewById(R.id.contract_price);
            this.priceAfterDiscountView = itemView.findViewById(R.id.contract_price_after_discount);
        }
    }
}
