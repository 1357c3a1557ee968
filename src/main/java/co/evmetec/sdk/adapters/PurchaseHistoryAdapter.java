/*
 * Binds transaction records to purchase history rows showing the time and date, type, description,
 * a number or masked phone, the price and a payment method label. Each row button uses one shared
 * click handler; the handler finds which record or row was hit from the tag that getView stores on
 * the button, then forwards it to the listener set by the host. Revealing a masked phone takes two
 * steps: a number tap reports the position through OnNumberClickListener, and the host then calls
 * revealPhone, which records the position and redraws. setEntries replaces the data and clears all
 * reveals, and revealPhone has no effect before setEntries has been called.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.database.entity.TransactionRecord;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchaseHistoryAdapter extends BaseAdapter {
    public interface OnPrintListener {
        void onPrint(TransactionRecord printable);
    }

    public interface OnRefundListener {
        void onRefund(TransactionRecord refundable);
    }

    public interface OnNumberClickListener {
        void onNumberClick(int position);
    }

    private final boolean printEnabled;
    private List<TransactionRecord> entries;
    private OnPrintListener printListener;
    private OnRefundListener refundListener;
    private OnNumberClickListener numberClickListener;
    /**
     * Holds the positions whose phone is shown unmasked; null until the first setEntries.
     */
    private List<Integer> revealedPositions;

    public PurchaseHistoryAdapter(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_purchase_history, parent, false);
            holder = new ViewHolder(convertView);
            // Listeners are attached once per inflated row; the per-row data reaches them through
            // the view tags set below.
            if (printEnabled) {
                holder.printButton.setOnClickListener(this::onPrintClicked);
            }
            holder.refundButton.setOnClickListener(this::onRefundClicked);
            holder.numberView.setOnClickListener(this::onNumberViewClicked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TransactionRecord entry = (TransactionRecord) getItem(position);
        // The print button is tagged only when printing is on; otherwise it is hidden on every
        // bind.
        if (printEnabled) {
            holder.printButton.setTag(entry);
        } else {
            holder.printButton.setVisibility(View.GONE);
        }
        // Refund is offered only for RAVPASS_CONTRACT records; other rows hide the button, which
        // also stops a recycled row from showing a stale one.
        if ("RAVPASS_CONTRACT".equals(entry.currency)) {
            holder.refundButton.setVisibility(View.VISIBLE);
            holder.refundButton.setTag(entry);
        } else {
            holder.refundButton.setVisibility(View.GONE);
        }

        // Setting a null tag on rows without a cardType makes onNumberViewClicked ignore taps
        // there, since a null tag is not an Integer.
        if(entry.cardType != null){
            holder.numberView.setTag(position);
        } else {
            holder.numberView.setTag(null);
        }

        ZonedDateTime zdt = entry.timestamp;
        if (zdt != null) {
            String date = zdt.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
            String time = zdt.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT));
            // Produces "time | date", with each part in the device's short localized style.
            holder.dateTimeView.setText(String.format(Locale.ENGLISH, "%s | %s", time, date));
        } else {
            holder.dateTimeView.setText(null);
        }

        holder.contractNameView.setText(entry.type);
        holder.contractTypeView.setText(entry.description);

        Context context = parent.getContext();
        Long ravkavNumber = entry.amountCents;
        // A non-null amountCents takes precedence and fills the number format. Otherwise a
        // cardType is shown through the phone format, masked as eight asterisks until its position
        // has been revealed.
        if (ravkavNumber != null) {
            holder.numberView.setText(context.getString(R.string.purchase_history_ravkav_number_format, ravkavNumber));
        } else if (entry.cardType != null) {
            if(revealedPositions != null && revealedPositions.contains(position)){
                holder.numberView.setText(context.getString(R.string.purchase_history_phone_format, entry.cardType));
            } else {
                holder.numberView.setText(context.getString(R.string.purchase_history_phone_format, "********"));
            }
        } else {
            holder.numberView.setText(null);
        }

        // Builds a BigDecimal from entry.amount and formats it as ILS.
        holder.priceView.setText(CurrencyFormatter.formatCurrency(new BigDecimal(entry.amount), "ILS"));

        // Cleared first so that a recycled row keeps no old label when the currency is null or
        // unmapped.
        holder.paymentMethodView.setText(null);
        if (entry.currency != null) {
            Integer label = getPurchaseTypeLabel(entry.currency);
            if (label != null) {
                holder.paymentMethodView.setText((int) label);
            }
        }

        return convertView;
    }

    /**
     * Maps a currency string to a label resource; the two credit kinds share one label, and any
     * unknown value yields null.
     */
    private Integer getPurchaseTypeLabel(String purchaseType) {
        switch (purchaseType) {
            case "REGULAR_CREDIT":
            case "POS_CREDIT":
                return R.string.rk_purchase_history_purchase_type_credit;
            case "CASH":
                return R.string.rk_purchase_history_purchase_type_cash;
            case "RAVPASS_CONTRACT":
                return R.string.rk_purchase_history_purchase_type_ravpass_contracts;
            case "COUPON":
                return R.string.rk_purchase_history_purchase_type_coupon_only;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's transactionId as the row id.
        return entries == null ? 0 : entries.get(position).transactionId;
    }

    public void setEntries(List<TransactionRecord> entries) {
        this.entries = entries;
        // Reveals are stored by position, so they are dropped when the data changes; otherwise a
        // different record at the same index would be unmasked.
        this.revealedPositions = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setPrintListener(OnPrintListener printListener) {
        this.printListener = printListener;
    }

    public void setRefundListener(OnRefundListener refundListener) {
        this.refundListener = refundListener;
    }

    public void setNumberClickListener(OnNumberClickListener numberClickListener) {
        this.numberClickListener = numberClickListener;
    }

    private void onPrintClicked(View v) {
        if (printListener == null) {
            return;
        }

        if (!(v.getTag() instanceof TransactionRecord)) {
            return;
        }

        TransactionRecord purchaseHistoryEntry = (TransactionRecord) v.getTag();
        printListener.onPrint(purchaseHistoryEntry);
    }

    private void onRefundClicked(View v) {
        if (refundListener == null) {
            return;
        }

        if (!(v.getTag() instanceof TransactionRecord)) {
            return;
        }

        TransactionRecord purchaseHistoryEntry = (TransactionRecord) v.getTag();
        refundListener.onRefund(purchaseHistoryEntry);
    }

    private void onNumberViewClicked(View v){
        if (numberClickListener == null) {
            return;
        }

        // Covers both the null tag on rows without a cardType and a view that has no tag.
        if (!(v.getTag() instanceof Integer)) {
            return;
        }

        int position = (int) v.getTag();
        numberClickListener.onNumberClick(position);
    }

    public void revealPhone(int position){
        // Before setEntries there is no list, so the call is ignored.
        if(revealedPositions == null){
            return;
        }
        // The same position may be added twice, but contains only needs one match.
        revealedPositions.add(position);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        View rowView;
        TextView dateTimeView;
        TextView contractNameView;
        TextView contractTypeView;
        TextView numberView;
        TextView priceView;
        TextView paymentMethodView;
        View printButton;
        View refundButton;

        ViewHolder(View view) {
            this.rowView = view;
            this.dateTimeView = view.findViewById(R.id.date_time);
            this.contractNameView = view.findViewById(R.id.contract_name);
            this.contractTypeView = view.findViewById(R.id.contract_type);
            this.numberView = view.findViewById(R.id.ravkav_number_or_phone);
            this.priceView = view.findViewById(R.id.price);
            this.paymentMethodView = view.findViewById(R.id.payment_method);
            this.printButton = view.findViewById(R.id.action_print);
            this.refundButton = view.findViewById(R.id.action_refund);
        }
    }
}
