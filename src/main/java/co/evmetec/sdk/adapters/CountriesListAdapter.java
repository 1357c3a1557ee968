/*
 * Backs a searchable country picker. The country array is wrapped once into entries that remember
 * each country's index in that array. setFilter then replaces the visible subset with the entries
 * whose text contains the query, ignoring case. getView draws each visible country with the query
 * highlighted and bolded. Ids come from the stored index rather than the list position, so a
 * country keeps the same id however the list is filtered.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.evmetec.sdk.Country;
import co.evmetec.sdk.LoginUtil;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.Predicate;

public class CountriesListAdapter extends BaseAdapter {
    /**
     * The current query as given, or null when unfiltered. It is used only for highlighting;
     * matching uses the lowercased copy inside the predicate.
     */
    private String filter;

    private class CountryViewHolder {
        TextView label;
    }

    private static class CountryEntry {
        public final Country country;
        /**
         * Position in the constructor's array; getItemId returns it as the item id.
         */
        public final int index;

        public CountryEntry(Country country, int index) {
            this.country = country;
            this.index = index;
        }
    }

    private final List<CountryEntry> allEntries;
    /**
     * Either the same list object as allEntries when no filter is set, or a new filtered list.
     */
    private List<CountryEntry> visibleEntries;

    private List<CountryEntry> buildEntries(Country[] countries) {
        List<CountryEntry> entries = new ArrayList<>();
        // A null array yields an empty list rather than an exception.
        if (countries != null) {
            for (int i = 0; i < countries.length; i++) {
                Country country = countries[i];
                entries.add(new CountryEntry(country, i));
            }
        }
        SdkLog.debug("CountriesListAdapter", "added " + entries.size() + " countries");
        return entries;
    }

    public CountriesListAdapter(Country[] countries) {
        this.allEntries = buildEntries(countries);
        // Starts unfiltered, so every country is visible.
        setFilter(null);
    }

    @Override
    public int getCount() {
        if(visibleEntries == null) {
            return 0;
        } else {
            return visibleEntries.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return visibleEntries.get(i).country;
    }

    @Override
    public long getItemId(int i) {
        if(visibleEntries == null) {
            return 0;
        } else {
            // Example: with countries [A, B, C] and a filter that matches only C, position 0
            // returns id 2.
            return visibleEntries.get(i).index;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        CountryViewHolder holder;
        Context ctx = parent.getContext();
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

            holder = new CountryViewHolder();

            holder.label = (TextView) row.findViewById(android.R.id.text1);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (CountryViewHolder) row.getTag();
        }

        // Bind the data efficiently with the holder.
        Country country = (Country) getItem(position);
        holder.label.setText(country.toString());
        // Highlighting runs only while a filter is set. setText with a plain string replaces any
        // earlier spans, so a recycled label shows plain text once the filter is cleared.
        if (filter != null) {
            LoginUtil.highlightPattern(holder.label, filter, ContextCompat.getColor(ctx, R.color.login_evmetec_new_blue));
            LoginUtil.boldeningPattern(holder.label, filter);
        }
        return row;
    }

    public void setFilter(String pattern) {
        // Null restores the full list and turns off highlighting. Any non-null pattern builds a
        // new filtered list, even when nothing matches.
        if (pattern == null) {
            this.visibleEntries = allEntries;
            filter = null;
        } else {
            filter = pattern;
            CountryFilterPredicate filterPredicate = new CountryFilterPredicate(pattern);
            LoginUtil.PredicateFilter<CountryEntry> filter = new LoginUtil.PredicateFilter<>(filterPredicate);
            this.visibleEntries = filter.filter(allEntries);
        }
        // Called in both branches, so the list redraws with the new subset.
        notifyDataSetChanged();
    }

    private class CountryFilterPredicate implements Predicate<CountryEntry> {
        private final String query;

        CountryFilterPredicate(String filterPattern) {
            // Lowercased once here; evaluate compares it against the lowercased country text.
            this.query = filterPattern.toLowerCase();
        }

        @Override
        public boolean evaluate(CountryEntry entry) {
            if (query == null) {
                return false;
            }
            // An entry with a missing country, name or dial code never matches. Such entries
            // appear in the unfiltered list but disappear under any filter.
            if (entry == null) {
                return false;
            }
            Country country = entry.country;
            if (country == null) {
                return false;
            }
            if (country.name == null) {
                return false;
            }
            if (country.dial_code == null) {
                return false;
            }
            // Matches against country.toString(), the same text the row displays.
            return country.toString().toLowerCase().contains(query);
        }
    }
}
