/*
 * Shows print options as single-line text rows, one per entry, using the platform's simple
 * one-line list layout. setPrintOptions swaps in a new list and refreshes the view. Until it is
 * called the list is null, and the adapter reports no rows.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;

import java.util.List;

public class PrintOptionAdapter extends BaseAdapter {
    List<PurchaseHistoryPrintOption> printOptions;

    @Override
    public int getCount() {
        return printOptions == null ? 0 : printOptions.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null check because the list view only asks for positions below getCount, which is
        // zero while the list is null.
        return printOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PurchaseHistoryPrintOption printOption = (PurchaseHistoryPrintOption) getItem(position);

        holder.titleView.setText(printOption.title);

        return convertView;
    }

    public void setPrintOptions(List<PurchaseHistoryPrintOption> printOptions) {
        this.printOptions = printOptions;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView titleView;

        ViewHolder(View view) {
            // The root of simple_list_item_1 is itself a TextView, so the row view is cast
            // directly instead of looked up by id.
            titleView = (TextView) view;
        }
    }
}
