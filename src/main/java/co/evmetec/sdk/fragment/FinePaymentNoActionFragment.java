/*
 * Shows a fine's details read-only, with a status message in place of payment actions. Data
 * reaches the screen the same way as on the payment details screen: ConfigViewModel.fetchConfig
 * emits a value that fills a FineDetailsAdapter and nine TextViews. Here, though, the subscription
 * starts in onActivityCreated and observes with the fragment itself as lifecycle owner. The status
 * line is picked from the repository's numeric fine status at that same moment.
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
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.FineDetailsAdapter;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.ConfigViewModel;

public class FinePaymentNoActionFragment extends Fragment {


    private FinePaymentNoActionViews views;
    /**
     * Created in onCreate and set to null in onDestroy; the observer only delivers values while
     * the fragment is at least started, which falls inside that span.
     */
    private FineDetailsAdapter adapter;

    private void subscribeFineDetails() {
        new ViewModelProvider(this).get(ConfigViewModel.class)
                .fetchConfig().observe(this, value -> {
            // A null value is logged and ignored, leaving any earlier content in place.
            if (value == null) {
                SdkLog.error("FinePayment", "subscribeFineDetails:finePaymentFineDetailsRepo == null");
                return;
            }
            adapter.populate(getContext(), value);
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

    private DataRepository getAppRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // onActivityCreated runs after onCreateView, so views is already set when the subscription
        // and status code run.
        super.onActivityCreated(bundle);
        subscribeFineDetails();
        // The status line is set only when attached and inflated; otherwise it keeps the layout's
        // default text.
        if (getActivity() != null && views != null) {
            int fineStatus = getAppRepository().getFineStatus();
            // Maps the status code to a string resource: 2 gives fine_payment_paid_text1, 5 gives
            // the legal-process message, and every other value, including 0 and negatives, gives
            // the generic cannot-pay message.
            switch (fineStatus) {
                case 2:
                    views.statusText.setText(R.string.fine_payment_paid_text1);
                    break;
                case 5:
                    views.statusText.setText(R.string.fine_payment_search_cant_pay_in_legal_process);
                    break;
                default:
                    views.statusText.setText(R.string.fine_payment_search_cant_pay);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // One adapter per fragment instance, reattached to the recycler on each onCreateView.
        adapter = new FineDetailsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_fine_payment_details_no_action, container, false);

        views = new FinePaymentNoActionViews(view);

        RecyclerView fineRecycler = view.findViewById(R.id.fine_recycler);
        // The recycler is optional in the layout; without it, the adapter still receives data but
        // shows nothing.
        if (fineRecycler != null) {
            fineRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            fineRecycler.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    static class FinePaymentNoActionViews {
        TextView fineIdText;
        TextView reportIdText;
        TextView amountText;
        TextView firstNameText;
        TextView lastNameText;
        TextView dateOfFineText;
        TextView timeOfFineText;
        TextView locationText;
        TextView signText;
        TextView statusText;

        FinePaymentNoActionViews(View profileView) {
            fineIdText = profileView.findViewById(R.id.fine_id);
            reportIdText = profileView.findViewById(R.id.reportId);
            amountText = profileView.findViewById(R.id.amount);
            firstNameText = profileView.findViewById(R.id.first_name);
            lastNameText = profileView.findViewById(R.id.last_name);
            dateOfFineText = profileView.findViewById(R.id.date_of_fine);
            timeOfFineText = profileView.findViewById(R.id.time_of_fine);
            locationText = profileView.findViewById(R.id.location);
            signText = profileView.findViewById(R.id.sign);
            // The status line is found under the generic text1 id, so the layout must give that id
            // to the status TextView.
            statusText = profileView.findViewById(R.id.text1);
        }

    }
}
