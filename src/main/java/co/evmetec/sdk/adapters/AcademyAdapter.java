/*
 * allAcademies holds every academy from construction and is never changed; visibleAcademies is
 * what the list shows, first the same list object, then each filter's new result. Positions,
 * counts and ids all come from visibleAcademies. Android runs performFiltering off the UI thread
 * and publishResults on it, which swaps the list and redraws.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.evmetec.sdk.network.v1.AcademyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The academies of the student renewal, one name a row; the filter keeps the names that contain
 * the typed text (case-insensitive). A tap hands the academy to the listener.
 */
public class AcademyAdapter extends BaseAdapter implements Filterable {

    public interface AcademyClickListener {
        void onAcademyClicked(AcademyInfo school);
    }

    private final List<AcademyInfo> allAcademies = new ArrayList<>();
    private List<AcademyInfo> visibleAcademies;
    private final AcademyClickListener listener;

    public AcademyAdapter(AcademyInfo[] academies, AcademyClickListener listener) {
        // A null array leaves the list empty, so no rows show.
        if (academies != null) {
            for (AcademyInfo academy : academies) {
                allAcademies.add(academy);
            }
        }
        this.visibleAcademies = allAcademies;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return visibleAcademies.size();
    }

    @Override
    public AcademyInfo getItem(int position) {
        return visibleAcademies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The academy's own id, so ids follow the academy rather than its row.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps its view; only text and click listener are replaced.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        AcademyInfo academy = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(academy.name);
        // Bound to this academy, so after filtering a tap reports the one shown in the row.
        row.setOnClickListener(v -> listener.onAcademyClicked(academy));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AcademyInfo> matches = new ArrayList<>();
                // A null constraint becomes "", which every non-null name contains, so clearing
                // the text shows all again; Locale.ROOT keeps matching apart from the device
                // locale, and "ART" matches "Art school".
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (AcademyInfo academy : allAcademies) {
                    // A null name never matches, not even the empty query.
                    if (academy.name != null && academy.name.toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(academy);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleAcademies = (List<AcademyInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
