/*
 * Collects a fine identifier, a fine date and an email, validates them and asks the data
 * repository to search for the fine. The date comes from a DatePickerFragment shown as a child
 * dialog, and onDateSelected fills the date field and stores selectedDate. The keyboard's next
 * action on the fine id field opens the picker, and the done action on the email field runs the
 * search. searchFine shows progress, disables the button and observes the returned LiveData;
 * handleSearchResponse then either opens another screen through PaymentNavigator or shows a
 * message in the animated error banner. All view access goes through the SearchViewHolder in
 * views.
 */
package co.evmetec.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.DocumentLabels;
import co.evmetec.sdk.repo.RetryState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FinePaymentSearchFragment extends Fragment implements View.OnClickListener,
        DatePickerFragment.DateSelectionListener {

    private static final String LOG_TAG = "FinePaymentSearchFrag";

    /**
     * Uses the pattern dd.MM.yyyy for the text shown in the date field.
     */
    private SimpleDateFormat inputDateFormat;
    /**
     * Uses the pattern yyyy-MM-dd for the date sent in the search request.
     */
    private SimpleDateFormat displayDateFormat;

    /**
     * Set only by onDateSelected. validateInputs refuses to search while it is null, so
     * buildSearchRequest can always format it.
     */
    private Date selectedDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.ENGLISH keeps the digits the same whatever the device locale is.
        this.inputDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        this.displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View searchView = inflater.inflate(R.layout.fragment_fine_payment_select_2, container, false);
        // The search button and the date field share this fragment as their click listener, and
        // onClick tells them apart by view id.
        searchView.findViewById(R.id.search_action).setOnClickListener(this);
        views = new SearchViewHolder(searchView);
        views.dateField.setOnClickListener(this);

        views.fineIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so the picker replaces the keyboard's own
                // move to the next field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showDatePicker();
                    return true;
                }
                return false;
            }
        });

        views.emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchFine();
                    return true;
                }
                return false;
            }
        });

        return searchView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.views = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search disables the button; resuming re-enables it whenever views exist.
        if (this.views != null) {
            views.searchButton.setEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_fine_payment_search);
        }
    }

    // event handlers ----------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_action) {
            searchFine();
        } else if (v.getId() == R.id.edit_fine_date) {
            showDatePicker();
        }
    }

    @Override
    public void onDateSelected(final long dateMillis) {
        // The date is stored even when there are no views; only the field text and the focus move
        // are skipped.
        this.selectedDate = new Date(dateMillis);
        if (!hasViews()) {
            return;
        }
        views.dateField.setText(inputDateFormat.format(selectedDate));
        // Focus goes on to the email field, following the order fine id, then date, then email.
        views.emailField.requestFocus();
    }

    // ui (OUT) ----------------------------------------------------------------------------------

    private void showDatePicker() {
        DialogFragment picker = DatePickerFragment.newInstance();
        picker.show(getChildFragmentManager(), "dialogFineDatePicker");
    }
    // ---- ui out


    // ---- data (IN)
    private void searchFine() {
        if (!hasViews()) {
            return;
        }
        // An error left from an earlier attempt is cleared before validation can show a new one.
        views.hideError();
        final boolean validInput = validateInputs();
        if (!validInput) {
            return;
        }
        // Progress stays visible and the button stays disabled until the observer receives a
        // value, so the user can't start a second search in the meantime.
        views.progressView.setVisibility(View.VISIBLE);
        views.searchButton.setEnabled(false);
        final DocumentLabels nova = buildSearchRequest();
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            SdkLog.error(LOG_TAG, "searchAction:getActivity() == null");
            return;
        }
        DataRepository repo = getRepository();
        LiveData<RetryState> response = repo.searchFine(nova);
        // Observed with the view lifecycle owner, so the observer is dropped when the view is
        // destroyed. views is still copied to a local and checked, because onDestroy sets it to
        // null.
        response.observe(getViewLifecycleOwner(), response1 -> {
            SearchViewHolder vh = views;
            if (vh == null) {
                SdkLog.error(LOG_TAG, "searchAction:vHolder == null");
                return;
            }
            vh.progressView.setVisibility(View.GONE);
            vh.searchButton.setEnabled(true);
            // A null value hides the progress but shows no message.
            if (response1 == null) {
                SdkLog.error(LOG_TAG, "searchAction:fineResponse == null");
                return;
            }
            // Only an active state goes on to the attempts switch; an inactive one shows the
            // general failure message.
            if (response1.active) {
                handleSearchResponse(response1);
            } else {
                vh.showError(R.string.fine_payment_search_fail_general);
            }
        });

    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void handleSearchResponse(RetryState fineResponse) {
        if (!hasViews()) {
            return;
        }
        this.views.hideError();
        // The attempts value picks the outcome. 1 clears the form and opens fine payment, 2 or 4
        // clear it and open fine status, 3 keeps the input and shows the not-found message, and 5
        // clears the input and shows the legal-process message. Any other value leaves the form as
        // it is, with no error.
        switch (fineResponse.attempts) {
            case 1:
                this.views.clearFields();
                final FragmentManager fragmentManager = getParentFragmentManager();
                PaymentNavigator navigator = new PaymentNavigator(fragmentManager);
                navigator.showFinePayment();
                break;
            case 2:
            case 4:
                this.views.clearFields();
                final FragmentManager fragmentManager2 = getParentFragmentManager();
                PaymentNavigator navigator2 = new PaymentNavigator(fragmentManager2);
                navigator2.showFineStatus();
                break;
            case 3:
                this.views.showError(R.string.fine_payment_search_fail_not_exist);
                break;
            case 5:
                this.views.clearFields();
                // clearFields also hides the error, so the message must be shown after it.
                this.views.showError(R.string.fine_payment_search_cant_pay_in_legal_process);
                break;
        }
    }
    // ---- data out


    // ui helpers

    // every check runs, so the last failing one decides the shown error
    private boolean validateInputs() {
        // Example: with an empty fine id and a filled date field, validateFineId shows its message
        // and returns false and validateDate passes. The result is false, and the fine id message
        // stays on screen.
        boolean result = validateFineId();
        result = hasViews() && result;
        result = validateDate() && result;
        // Text in the date field is not enough, because selectedDate must also be set.
        return selectedDate != null && result;
    }

    private boolean hasViews() {
        return (this.views != null);
    }

    private boolean validateFineId() {
        if (!hasViews()) {
            return false;
        }
        // Only checks that something was typed; the content itself is not checked.
        final boolean hasFineId = (views.fineIdField.getText().length() >= 1);
        if (!hasFineId) {
            views.showError(R.string.fine_payment_select_error_fine_id);
        }
        return hasFineId;
    }

    private boolean validateDate() {
        if (!hasViews()) {
            return false;
        }
        final boolean hasDate = (views.dateField.getText().length() >= 1);
        if (!hasDate) {
            views.showError(R.string.fine_payment_select_error_date);
        }
        return hasDate;
    }

    private DocumentLabels buildSearchRequest() {
        if (!hasViews()) {
            return null;
        }
        // The request carries the fine id in title, the email as typed (which may be empty) in
        // description, and the date as yyyy-MM-dd in subtitle.
        DocumentLabels nova = new DocumentLabels();
        nova.title = views.fineIdField.getText().toString();
        nova.description = views.emailField.getText().toString();
        nova.subtitle = displayDateFormat.format(selectedDate);
        return  nova;
    }

    /**
     * Holds the form views and the error banner animation. Outside the animation's end listener,
     * only showError and hideError change the banner's visibility.
     */
    static class SearchViewHolder {

        EditText fineIdField;
        EditText dateField;
        EditText emailField;
        TextView errorText;
        View     errorContainer;
        AnimatorSet errorAnimator;
        View searchButton;
        View progressView;

        public SearchViewHolder(View rootView) {
            this.fineIdField = rootView.findViewById(R.id.edit_fine_id);
            this.dateField = rootView.findViewById(R.id.edit_fine_date);
            this.emailField = rootView.findViewById(R.id.edit_email);
            this.errorText = rootView.findViewById(R.id.text_error);

            this.progressView = rootView.findViewById(R.id.progress);
            this.searchButton = rootView.findViewById(R.id.search_action);

            this.errorContainer = rootView.findViewById(R.id.error_container);
            // The banner fades in from 0.7 to full alpha over 4000 ms and then fades down to 0.2
            // over 1000 ms, so a message stays about five seconds before the end listener hides
            // it.
            ObjectAnimator initialFadeIn = ObjectAnimator.ofFloat(this.errorContainer, View.ALPHA, 0.7f, 0.9f, 1.0f);
            initialFadeIn.setDuration(4000);
            ObjectAnimator fadeOutAll = ObjectAnimator.ofFloat(this.errorContainer, View.ALPHA, 1.0f, 1.0f, 0.9f, 0.8f, 0.4f, 0.2f);
            fadeOutAll.setDuration(1000);
            errorAnimator = new AnimatorSet();
            errorAnimator.playSequentially(initialFadeIn, fadeOutAll);
            errorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding it at the end keeps the banner from staying on screen at 0.2 alpha.
                    errorContainer.setVisibility(View.GONE);
                }
            });
        }

        public void showError(int stringResId) {
            errorText.setText(stringResId);
            this.errorContainer.setVisibility(View.VISIBLE);
            // Each new start begins the fade-in at 0.7 alpha, the first value of the first
            // animator.
            errorAnimator.start();
        }

        void hideError() {
            // Clears the text as well as hiding the container.
            this.errorText.setText(null);
            this.errorContainer.setVisibility(View.GONE);
        }

        void clearFields() {
            this.fineIdField.setText(null);
            this.dateField.setText(null);
            this.emailField.setText(null);
            this.hideError();
        }
    }

    /**
     * Null before onCreateView and after onDestroy. Code checks it through hasViews or a direct
     * null test before using it.
     */
    private SearchViewHolder views;

}
