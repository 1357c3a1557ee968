/*
 * Shows a fine's details as a flat list of section headers and title/value rows. populate turns a
 * FineCodes record into a fixed sequence of FineDetail items, labels them with strings from
 * FineReceiptStrings, and replaces any previous list. getItemViewType then picks a header or a
 * value layout for each item. onBindViewHolder fills whichever text views that layout contains.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.FineReceiptStrings;
import co.evmetec.sdk.R;
import co.evmetec.sdk.repo.FineCodes;

import java.util.ArrayList;

public class FineDetailsAdapter extends RecyclerView.Adapter<FineDetailsAdapter.FineViewHolder> {

    /**
     * One row. A header row carries only a title; a value row carries a title and a value, and the
     * value may be null.
     */
    static class FineDetail {
        public String title;
        public String value;
        public boolean header;

        FineDetail(String title) {
            this.title = title;
            // Only this one-argument constructor marks a header; the two-argument one leaves
            // header false.
            this.header = true;
        }

        FineDetail(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    private ArrayList<FineDetail> items;

    @NonNull
    @Override
    public FineViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                             int viewType) {
        View view = null;
        // 1 is a value row and 2 is a header, the only two types getItemViewType returns.
        if(viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fine_details, parent, false);
        } else if(viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fine_details_header, parent, false);
        }
        return new FineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FineViewHolder holder, int position) {
        FineDetail item = items.get(position);
        holder.title.setText(item.title);
        // In case no view for text
        if(holder.text != null) {
            holder.text.setText(item.value);
        }
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(itemAt(position).header) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * codes must not be null, because every value field is read from it.
     */
    public void populate(Context context, FineCodes codes) {

        FineReceiptStrings strings = new FineReceiptStrings(context);
        // A new list on each call, so repeated populate calls replace the rows rather than append
        // to them.
        items = new ArrayList<>();
        // Twelve items in three sections: report data with fine id, report id and amount; personal
        // details with first and last name; report details with date, time, location and sign.
        items.add(new FineDetail(strings.getReportDataTitle()));
        items.add(new FineDetail(strings.getFineIdTitle(), codes.fineId));
        items.add(new FineDetail(strings.getReportIdTitle(), codes.reportId));
        items.add(new FineDetail(strings.getFineAmountDetailsTitle(), codes.fineAmount));
        items.add(new FineDetail(strings.getPersonalDetailsTitle()));
        items.add(new FineDetail(strings.getFirstNameTitle(), codes.firstName));
        items.add(new FineDetail(strings.getLastNameTitle(), codes.lastName));
        items.add(new FineDetail(strings.getReportDetailsTitle()));
        items.add(new FineDetail(strings.getDateOfFineTitle(), codes.fineDate));
        items.add(new FineDetail(strings.getTimeOfFineTitle(), codes.fineTime));
        items.add(new FineDetail(strings.getLocationTitle(), codes.location));
        items.add(new FineDetail(strings.getSignTitle(), codes.sign));
        notifyDataSetChanged();
    }

    private FineDetail itemAt(int position) {
        return items.get(position);
    }

    static class FineViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView text;
        CardView card;

        public FineViewHolder(View view) {
            super(view);
            // A header layout may lack R.id.text, which leaves text null; onBindViewHolder checks
            // for that.
            title = view.findViewById(R.id.title);
            text = view.findViewById(R.id.text);
            // card is set only when the row's root view is itself a CardView.
            if(view instanceof CardView) {
                card = (CardView) view;
            }
        }
    }

}
