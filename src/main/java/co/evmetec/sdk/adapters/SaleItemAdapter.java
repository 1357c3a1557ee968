/*
 * ListView adapter of ChargeReceipt items in the platform's two-line layout: the name on the first
 * line and the price in shekels on the second. Items stay null until setItems is called, and
 * getCount returns 0 until then.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.repo.ChargeReceipt;

import java.math.BigDecimal;
import java.util.List;

/**
 * The additional items for sale: each item's name and price.
 */
public class SaleItemAdapter extends BaseAdapter {
    private List<ChargeReceipt> items;

    public void setItems(List<ChargeReceipt> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null check, unlike getCount, so it relies on setItems having supplied a list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; both lines are rewritten below on every bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The name goes to text1. The price goes through BigDecimal.valueOf and is formatted by
        // CurrencyFormatter with the ILS currency code into text2.
        ChargeReceipt item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(CurrencyFormatter.formatCurrency(BigDecimal.valueOf(item.price), "ILS"));
        return convertView;
    }
}
