/*
 * Shows one colored name badge per agency id in a RecyclerView. The id list from setAgencyIds sets
 * the row count and order. The agency list from setAgencies is only a lookup table, which
 * onBindViewHolder searches by id. The two lists may arrive in either order, and each setter
 * redraws every row. A row shows an empty badge until a matching agency with a non-blank name is
 * found.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.AgencyV1;
import co.evmetec.sdk.ui.hoponui.RoundedTextView;

import java.util.ArrayList;

public class AgencyAdapter extends RecyclerView.Adapter<AgencyAdapter.AgencyViewHolder>{
    /**
     * Sets how many rows there are; null means zero rows.
     */
    private ArrayList<Integer> agencyIds;
    /**
     * Lookup table only; an agency whose id is not in agencyIds is never shown.
     */
    private ArrayList<AgencyV1> agencies;
    @NonNull
    @Override
    public AgencyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rk_agency, parent, false);
        return new AgencyViewHolder(view);
    }

    public void setAgencyIds(ArrayList<Integer> agencyIds) {
        this.agencyIds = agencyIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(agencyIds == null) {
            return 0;
        }
        return agencyIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AgencyViewHolder holder, int position) {
        AgencyV1 agency = findAgency(agencyIds.get(position));
        // A name made only of spaces counts as missing, so that row gets no color and no text.
        if (agency != null && !agency.agencyName.trim().isEmpty()) {
            int color = agency.getColor();
            holder.nameView.setRoundedBackgroundColor(color);
            holder.nameView.setText(agency.agencyName);
        } else {
            // Both color and text are reset because holders are recycled; without this a row would
            // keep the previous agency's badge.
            holder.nameView.setRoundedBackgroundColor(0);
            holder.nameView.setText("");
        }
    }

    /**
     * Linear search that returns the first agency with the id, or null when the table is unset or
     * has no match.
     */
    private AgencyV1 findAgency(int agencyId) {
        if(agencies == null) {
            return null;
        }
        for(AgencyV1 a : agencies) {
            if(a.agencyId == agencyId) {
                return a;
            }
        }
        return null;
    }

    public void setAgencies(ArrayList<AgencyV1> agencies) {
        this.agencies = agencies;
        notifyDataSetChanged();
    }

    public static class AgencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final RoundedTextView nameView;

        public AgencyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.agency);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
