/*
 * Shows the details of a fine and offers two payment buttons. onCreate makes one
 * FineDetailsAdapter per fragment instance. onCreateView inflates the layout, caches nine
 * TextViews, sends both buttons to this fragment's onClick, and attaches the adapter to the
 * RecyclerView when the layout has one. onViewCreated subscribes to ConfigViewModel.fetchConfig,
 * and each non-null value fills both the adapter and the text fields. The buttons open payment
 * screens through a PaymentNavigator built on the parent fragment manager.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.adapters.FineDetailsAdapter;
import co.evmetec.sdk.viewmodel.ConfigViewModel;

public class FinePaymentDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and never cleared, so after a view is destroyed it still points at that
     * view's TextViews until the next inflation.
     */
    private FinePaymentDetailsViews views;
    private FineDetailsAdapter fineAdapter;

    private void openCashPayment() {
        // A new PaymentNavigator is made on each click, bound to the manager that holds this
        // fragment rather than to a child manager.
        new PaymentNavigator(getParentFragmentManager()).showPayment();
    }

    private void openCreditCardPayment() {
        // The credit card button leads to showPaymentAlt and the cash button to showPayment.
        new PaymentNavigator(getParentFragmentManager()).showPaymentAlt();
    }

    private void subscribeFineDetails() {
        // ViewModelProvider(this) scopes ConfigViewModel to this fragment, so it outlives view
        // recreation but is not shared with other fragments. Observing with the view lifecycle
        // owner removes the observer when the view is destroyed, and the next onViewCreated adds a
        // fresh one.
        new ViewModelProvider(this).get(ConfigViewModel.class)
                .fetchConfig().observe(getViewLifecycleOwner(), value -> {
                    // A null value is logged and skipped, so earlier text and adapter content stay
                    // as they were.
                    if (value == null) {
                        SdkLog.error("FinePayment", "subscribeFineDetails:finePaymentFineDetailsRepo == null");
                        return;
                    }
                    // The adapter is filled before the views check; it is non-null here because
                    // the observer only fires while a view exists, which lies between onCreate and
                    // onDestroy.
                    fineAdapter.populate(getContext(), value);
                    if (views != null) {
                        views.fineIdText.setText(value.fineId);
                        views.reportIdText.setText(value.reportId);
                        views.amountText.setText(value.fineAmount);
                        views.firstNameText.setText(value.firstName);
                        views.lastNameText.setText(value.lastName);
                        views.dateOfFineText.setText(value.fineDate);
                        views.timeOfFineText.setText(value.fineTime);
                        views.locationText.setText(value.location);
                        views.signText.setText(value.sign);
                    }

                });
    }



    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Made once per fragment instance, so it survives view recreation and is reattached to
        // each new RecyclerView.
        fineAdapter = new FineDetailsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_fine_payment_details_2, container, false);

        views = new FinePaymentDetailsViews(view);
        view.findViewById(R.id.credit_card_action).setOnClickListener(this);
        view.findViewById(R.id.cash_action).setOnClickListener(this);

        RecyclerView fineRecycler = view.findViewById(R.id.fine_recycler);
        // The recycler is optional; without one, the adapter is still populated but not shown.
        if (fineRecycler != null) {
            fineRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            fineRecycler.setAdapter(fineAdapter);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fineAdapter = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        subscribeFineDetails();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches by view id; any other id is ignored.
        if (id == R.id.credit_card_action) {
            openCreditCardPayment();
        } else if (id == R.id.cash_action) {
            openCashPayment();
        }
    }

    static class FinePaymentDetailsViews {
        TextView fineIdText;
        TextView reportIdText;
        TextView amountText;
        TextView firstNameText;
        TextView lastNameText;
        TextView dateOfFineText;
        TextView timeOfFineText;
        TextView locationText;
        TextView signText;

        FinePaymentDetailsViews(View profileView) {
            fineIdText = profileView.findViewById(R.id.fine_id);
            reportIdText = profileView.findViewById(R.id.reportId);
            amountText = profileView.findViewById(R.id.amount);
            firstNameText = profileView.findViewById(R.id.first_name);
            lastNameText = profileView.findViewById(R.id.last_name);
            dateOfFineText = profileView.findViewById(R.id.date_of_fine);
            timeOfFineText = profileView.findViewById(R.id.time_of_fine);
            locationText = profileView.findViewById(R.id.location);
            signText = profileView.findViewById(R.id.sign);
        }

    }
}
