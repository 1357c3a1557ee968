/*
 * Binds CardContractDisplay items to RecyclerView rows. The setters for contracts, agencies and
 * the cancel-day limit each store their value and rebind all rows, so they can arrive in any
 * order. Each bind looks up the operator badge by the contract's provider id and decides from the
 * sale date whether to show the cancel action. Taps go to a listener set separately; while it is
 * null, taps do nothing.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.databinding.PlanBalanceBinding;
import co.evmetec.sdk.network.v1.AgencyV1;
import co.evmetec.sdk.repo.CardContractDisplay;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The card's contracts on the card-content screen, one PlanBalanceBinding row each: name, comments,
 * profile, the operator's badge and the balance. Tapping a row reports it to the listener; a valid
 * contract sold no more than contractCancelDays days ago (any valid contract when the cancel check
 * is skipped) also offers a cancel action.
 */
public class ContractListAdapter extends RecyclerView.Adapter<ContractListAdapter.ContractViewHolder> {

    public interface ContractActionListener {
        void onCardClicked(CardContractDisplay display);

        void onCancelContractRequest(CardContractDisplay display);
    }

    /**
     * Fixed at construction. When true, the day limit is ignored and every valid contract shows
     * the cancel action.
     */
    private final boolean isSkipCheckCancelContract;
    private List<CardContractDisplay> contracts;
    private List<AgencyV1> agencies;
    /**
     * Stays 0 until set. A contract then passes only when less than one whole day has gone by
     * since its sale.
     */
    private int contractCancelDays;
    private ContractActionListener contractActionListener;

    public ContractListAdapter(boolean isSkipCheckCancelContract) {
        this.isSkipCheckCancelContract = isSkipCheckCancelContract;
    }

    public void setContractActionListener(ContractActionListener contractActionListener) {
        this.contractActionListener = contractActionListener;
    }

    public void setContracts(List<CardContractDisplay> contracts) {
        this.contracts = contracts;
        notifyDataSetChanged();
    }

    public void setAgencies(List<AgencyV1> agencies) {
        this.agencies = agencies;
        notifyDataSetChanged();
    }

    public void setContractCancelDays(int contractCancelDays) {
        this.contractCancelDays = contractCancelDays;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setContracts is called, contracts is null and the list has no rows.
        return contracts == null ? 0 : contracts.size();
    }

    @NonNull
    @Override
    public ContractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rk_card_contract_row, parent, false);
        return new ContractViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ContractViewHolder holder, int position) {
        CardContractDisplay display = contracts.get(position);
        PlanBalanceBinding plan = holder.plan;
        plan.contractName.setText(display.contractName);
        plan.contractComments.setText(display.contractComments);
        plan.planProfile.setText(display.contractProfile);
        plan.balance.setText(display.balance);
        plan.balanceType.setText(display.balanceType);

        // The agency is null when agencies are not set yet or no agency matches the provider, and
        // in both cases the badge is hidden.
        AgencyV1 agency = agencies == null ? null : AgencyV1.getAgencyByID(agencies, display.transferContract.provider);
        // Visibility is set on every bind because rows are recycled and could otherwise keep a
        // badge from another contract.
        plan.agency.setVisibility(agency == null ? View.GONE : View.VISIBLE);
        if (agency != null) {
            plan.agency.setText(agency.agencyName);
            plan.agency.setRoundedBackgroundColor(agency.getColor());
        }

        holder.itemView.setOnClickListener(v -> {
            if (contractActionListener != null) {
                contractActionListener.onCardClicked(display);
            }
        });
        // saleDate is read as epoch milliseconds, and toDays rounds down. A sale 47 hours ago
        // counts as 1 day, so it passes a limit of 1; a sale 49 hours ago counts as 2 and does
        // not.
        long soldDaysAgo = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - display.transferContract.saleDate);
        // An invalid contract never shows the cancel action, even when the day check is skipped.
        boolean cancellable = display.isValid && (isSkipCheckCancelContract || soldDaysAgo <= contractCancelDays);
        holder.cancel.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        holder.cancel.setOnClickListener(v -> {
            if (contractActionListener != null) {
                contractActionListener.onCancelContractRequest(display);
            }
        });
    }

    /**
     * Finds the plan binding and the cancel view once per row, so binds do not search the view
     * tree again.
     */
    static class ContractViewHolder extends RecyclerView.ViewHolder {
        final PlanBalanceBinding plan;
        final View cancel;

        ContractViewHolder(View row) {
            super(row);
            // The plan section is bound with PlanBalanceBinding on the contract_plan view inside
            // the row.
            plan = PlanBalanceBinding.bind(row.findViewById(R.id.contract_plan));
            cancel = row.findViewById(R.id.contract_cancel_action);
        }
    }
}
