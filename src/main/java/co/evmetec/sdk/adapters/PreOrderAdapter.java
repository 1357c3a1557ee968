/*
 * Lists pre-ordered contracts in a ListView. Each row has a title, subtitle, start date, paid date
 * and a charge button. Rows are recycled through a holder kept in the row's tag. Every bind stores
 * the current contract in the charge button's tag, and a single onClick reads it back to tell the
 * PreOrderClickListener which contract was chosen. Only the button gets a click listener; the row
 * itself has none.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.util.ArrayList;

public class PreOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<PreOrderContractV1> contracts;
    /**
     * May be null, and clicks are then ignored.
     */
    private PreOrderClickListener listener;

    static class PreOrderViewHolder {
        View rowView;
        TextView title;
        TextView subtitle;
        TextView validityDates;
        TextView paidDate;

        View chargeButton;

        PreOrderViewHolder(View rowView) {
            this.rowView = rowView;
            this.title = rowView.findViewById(R.id.title);
            this.subtitle = rowView.findViewById(R.id.subtitle);
            this.validityDates = rowView.findViewById(R.id.validity_dates);
            this.chargeButton = rowView.findViewById(R.id.action_charge);
            this.paidDate = rowView.findViewById(R.id.paid_date);
        }
    }

    public interface PreOrderClickListener {
        void onContractClicked(PreOrderContractV1 contract);
    }

    private void bindPaidDate(PreOrderViewHolder holder, PreOrderContractV1 contract) {
        // Formatted in the localized short date style, then inserted into the
        // rk_pre_order_row_paid_date_format string. paidDate is read without a null check, so
        // every contract must carry one.
        String datePurchased = contract.paidDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
        holder.paidDate.setText(holder.rowView.getContext().getString(R.string.rk_pre_order_row_paid_date_format, datePurchased));
    }

    private void bindValidity(PreOrderViewHolder holder, PreOrderContractV1 contract) {
        // A missing start date clears the field, so a recycled row does not keep the previous
        // contract's date.
        if(contract.startDate == null) {
            holder.validityDates.setText(null);
        } else {
            // Shows only the start date, in the localized short style.
            String startDate = contract.startDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) ;
            holder.validityDates.setText(startDate);
        }
    }

    @Override
    public int getCount() {
        if(contracts == null) {
            return 0;
        } else {
            return contracts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view;
        PreOrderViewHolder holder;
        if(convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pre_paid, parent, false);
            holder = new PreOrderViewHolder(view);
            // Attached once per inflated row. The contract it acts on comes from the button's tag,
            // which is refreshed on every bind.
            holder.chargeButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PreOrderViewHolder) view.getTag();
        }
        PreOrderContractV1 contract = (PreOrderContractV1) getItem(i);
        holder.title.setText(contract.title);
        holder.subtitle.setText(contract.subtitle);
        bindValidity(holder, contract);
        bindPaidDate(holder, contract);
        // Overwritten on each bind, so a recycled button always points at the contract now shown.
        holder.chargeButton.setTag(contract);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(listener == null) {
            return;
        }
        // Ignores views whose tag is not a contract, such as a button that was never bound.
        if(!(v.getTag() instanceof PreOrderContractV1)) {
            return;
        }
        PreOrderContractV1 contract = (PreOrderContractV1)v.getTag();
        listener.onContractClicked(contract);
    }

    /**
     * Stores the caller's list itself; null shows no rows.
     */
    public void setContracts(ArrayList<PreOrderContractV1> contracts) {
        this.contracts = contracts;
        notifyDataSetChanged();
    }

    public void setListener(PreOrderClickListener listener) {
        this.listener = listener;
    }
}
