/*
 * Lists contracts in a ListView, sorted by ContractF's natural order, and reports taps and long
 * presses to a ContractClickListener. Views are recycled through a ContractRowHolder kept in the
 * row's tag. The click and long-click handlers are attached only when a row is first inflated.
 * Each bind stores the current position in the holder, so those handlers always resolve the
 * contract the row now shows. Credit contracts show a fixed title instead of a price.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.ContractI;

import java.util.Collections;
import java.util.List;

public class ContractListAdapter3 extends BaseAdapter implements View.OnClickListener {
    
    private final ContractClickListener listener;

    public interface ContractClickListener {
        void onContractSelected(ContractI contract);

        /**
         * A long press on a row asks for the contract's areas.
         */
        default void onContractAreasRequested(ContractI contract) {
        }
    }

    private List<ContractF> contracts;

    public ContractListAdapter3(ContractClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the given list in place, so the caller's own list is reordered too; the list must not
     * be null.
     */
    public void setContracts(List<ContractF> contracts) {
        this.contracts = contracts;
        Collections.sort(this.contracts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(contracts != null) {
            return contracts.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return contracts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the contract's own id rather than the position, so an id stays with its contract
        // after re-sorting.
        return contracts.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContractI contract = contracts.get(i);
        ContractRowHolder holder;
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_rk_shop_values, viewGroup, false);
            holder = new ContractRowHolder(view);
            holder.rowView.setOnClickListener(this);
            // Returning true consumes the long press, so the normal click does not also fire.
            holder.rowView.setOnLongClickListener(v -> {
                // The row's tag is the holder, so this reads the position set by the latest bind,
                // not the one from when the row was inflated.
                listener.onContractAreasRequested(contracts.get(((ContractRowHolder) v.getTag()).position));
                return true;
            });
            view.setTag(holder);
        } else {
            holder = (ContractRowHolder) view.getTag();
        }
        // Must be updated on every bind, for new and recycled rows alike, because both listeners
        // read it later.
        holder.position = i;

        // Credit contracts: show the credit title in the price field and clear the description
        if (contract.getEttb_id() == 5) {
            // Predefined contract 240 gets the postpay credit title; any other predefined contract
            // with ettb id 5 gets the flex credit title.
            if (contract.getPredefinedContract().getId() == 240) {
                holder.price.setText(R.string.rk_postpay_credit_title);
            } else {
                holder.price.setText(R.string.rk_flex_credit_title);
            }
            holder.description.setText("");
        } else {
            if (holder.description != null) {
                holder.price.setText(ContractAdapter.getPriceDisplay(contract, viewGroup.getContext()));
            }

            // The value display is inserted into the R.string.value format string, and the result
            // becomes the description.
            holder.description.setText(context.getString(R.string.value, ContractAdapter.getValueDisplay(contract, context)));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Reads the position from the holder tag for the same reason as the long-press handler.
        ContractRowHolder holder = (ContractRowHolder) view.getTag();
        int i = holder.position;
        listener.onContractSelected(contracts.get(i));
    }

    static class ContractRowHolder {
        final View rowView;
        final TextView description;
        final TextView price;
        int position;

        public ContractRowHolder(View rowView) {
            this.rowView = rowView;
            this.description = rowView.findViewById(R.id.contract_area_description);
            this.price = rowView.findViewById(R.id.contract_price);
        }
    }
}
