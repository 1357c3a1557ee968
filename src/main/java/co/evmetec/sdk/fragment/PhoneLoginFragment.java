/*
 * Collects a country prefix and a phone number, asks the repository to send an SMS login code, and
 * moves to SmsLoginFragment when that succeeds. onCreateView builds LoginViews, loads the country
 * list from a raw JSON resource, applies a default country, binds the input listeners and prepares
 * a terms dialog. The send button is enabled only while isInputValid holds, which needs a digit
 * string of 7 to 12 characters and a selected country code. Both the send button and the keyboard
 * action call requestSmsCode. It disables input and shows a progress dialog; on the response it
 * re-enables input and either navigates or shows an alert. Picking a country in
 * SearchCountriesDialog calls back onCountrySelected.
 */
package co.evmetec.sdk.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.evmetec.sdk.Country;
import co.evmetec.sdk.LoginUtil;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Login fragment begin a login attempt by providing an area code and phone number
 * Server sends message to phone
 * Stage 1 is successful when an sms was sent to the phone.
 */
public class PhoneLoginFragment extends Fragment implements SearchCountriesDialog.CountrySelectListener, View.OnClickListener {

    /**
     * progressDialog is not final because onCreateView assigns it after construction.
     */
    static class LoginViews {
        private final Button sendButton;
        private final Button termsButton;
        private final EditText phoneInput;
        private final TextView prefixInput;
        private final TextView countryName;
        private ProgressDialog progressDialog;

        LoginViews(final View rootView) {
            sendButton = (Button) rootView.findViewById(R.id.send_button);
            termsButton = (Button) rootView.findViewById(R.id.terms_of_use_link);
            phoneInput = (EditText) rootView.findViewById(R.id.phone_number_input);
            prefixInput = (TextView) rootView.findViewById(R.id.phone_prefix_input);
            countryName = (TextView) rootView.findViewById(R.id.country_name);
        }
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning false makes the WebView load the link itself instead of handing it to
            // another app.
            return false; // make sure we won't get out of the app if webview have a link that we don't
            // want to allow
        }
    }

    private LoginViews views;
    /**
     * Filled by loadCountries, then handed to the adapter and to every search dialog.
     */
    private Country[] countries;
    /**
     * Null until applyCountry runs. While it is null, isInputValid returns false and sending stays
     * disabled.
     */
    private String countryCode = null;
    /**
     * Captured when the request starts, so the navigation to the next step passes the same digits
     * that were sent.
     */
    private String phoneNumber;

    public static PhoneLoginFragment newInstance() {
        final Bundle args = new Bundle();
        final PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Caps the raw text at 12 characters, counting any non-digits, while validity counts
            // only the output of onlyNumbers. Deleting here fires the watcher again, but that
            // second pass finds 12 or fewer characters and stops.
            if (s.length() > 12) {
                s.delete(12, s.length());
            }
            final boolean enableSend = isInputValid();

            setSendEnabled(enableSend);
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            SdkLog.debug("LoginStage1", "onEditorAction " + actionId);
            // Any of the search, done or send IME actions, or a hardware Enter key-down, counts as
            // a submit.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                final boolean inputValid = isInputValid();

                // Returns true only when a request was started. Invalid input returns false, so
                // the default editor handling still runs.
                if (inputValid) {
                    views.sendButton.setEnabled(false);
                    requestSmsCode();
                    return true;
                }
            }
            return false;
        }
    };

    private void dismissProgress() {
        // Both references are checked because this runs from the response observer and from
        // onDestroyView, and the dialog is created only in onCreateView.
        if (views != null) {
            if (views.progressDialog != null) {
                views.progressDialog.dismiss();
            }
        }
    }

    private boolean isInputValid() {
        if (views == null) {
            return false;
        }
        final String enteredPhoneNumber = LoginUtil.onlyNumbers(views.phoneInput.getText().toString());

        // Both bounds are inclusive: a 6-character digit string fails, while 7 and 12 pass. A
        // country code must also be set.
        return enteredPhoneNumber.length() >= 7 && enteredPhoneNumber.length() <= 12 && countryCode != null;
    }

    private void loadCountries() {
        SdkLog.debug("LoginStage1", "start parsing contracts");
        final InputStream inputStream = getResources().openRawResource(R.raw.horksdk_countries);
        final Gson gson = new Gson();
        // try-with-resources closes the reader, and with it the raw resource stream. An
        // IOException is only logged.
        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream))) {
            countries = gson.fromJson(reader, Country[].class);
        } catch (IOException e) {
            SdkLog.warn("LoginStage1", "closing countries reader failed");
        }
        SdkLog.debug("LoginStage1", "end parsing contracts");
    }

    private void requestSmsCode() {
        showWaitingDialog();
        views.phoneInput.setEnabled(false);
        phoneNumber = LoginUtil.onlyNumbers(views.phoneInput.getText().toString());
        // Observed with the fragment itself as owner, not the view lifecycle owner. The handler
        // re-enables input and dismisses the dialog before looking at the response.
        repository().smsLoginRequestCode(countryCode, phoneNumber).observe(this, smsLoginRequestCodeResponse -> {
            views.phoneInput.setEnabled(true);
            setSendEnabled(true);
            dismissProgress();
            if (smsLoginRequestCodeResponse != null) {
                // addToBackStack lets Back return to this screen. The parent manager's
                // R.id.login_fragment container is replaced by the code-entry step.
                if (smsLoginRequestCodeResponse.isSuccessful) {
                    // Create and commit the transaction
                    getParentFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.login_fragment, SmsLoginFragment.newInstance(phoneNumber, countryCode), "LOGIN2")
                            .commitAllowingStateLoss();
                } else {
                    // Error code 1 shows the too-many-attempts message; every other failure shows
                    // the generic alert. A null response is only logged.
                    if (smsLoginRequestCodeResponse.error == 1) {
                        showErrorMessage(R.string.login_too_many_login_attempts);
                    } else {
                        showGenericError();
                    }
                }
            } else {
                SdkLog.warn("LoginStage1", "smsLoginRequestCode smsLoginRequestCodeResponse == null");
            }
        });
    }

    private void setupCountriesSpinner() {
        // Returning early here skips the default country, so countryCode stays null and sending
        // stays disabled.
        if (getContext() == null) {
            SdkLog.warn("LoginStage1", "setupCountriesSpinner getContext() == null");
            return;
        }

        final ArrayAdapter<Country> adapter = new
                ArrayAdapter<Country>(getContext(), android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Example: the default country gives code "972", and the prefix field shows "+972".
        applyCountry(defaultCountry());

        // The country name and the prefix field both open the same search dialog.
        views.countryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCountrySearch();
            }
        });
        views.prefixInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCountrySearch();
            }
        });
    }

    private void bindListeners() {
        views.phoneInput.addTextChangedListener(textWatcher);
        views.phoneInput.setOnEditorActionListener(editorActionListener);
    }

    private void setupTermsDialog() {
        // The dialog is built once per view creation, and every tap on the terms button shows that
        // same instance.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = LayoutInflater.from(getContext());


        WebView view = (WebView) inflater.inflate(R.layout.term_webview, null, false);

        view.loadUrl("http://terms.example/termsC.html");
        view.setWebViewClient(new TermsWebViewClient());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        // The button only logs; the dialog closes on its own after the click.
        builder.setPositiveButton(R.string.login_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                SdkLog.verbose("LoginStage1", "dismiss dialog");
            }
        });
        final AlertDialog alertDialog = builder.create();
        views.termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SdkLog.verbose("LoginStage1", "terms of use clicked");

                alertDialog.show();
            }
        });
    }

    private void showWaitingDialog() {
        // The dialog exists only after onCreateView, so before that this shows nothing.
        if (views.progressDialog != null) {
            views.progressDialog.setMessage(getString(R.string.login_waiting_for_sms));
            views.progressDialog.show();
        }
    }

    private void showCountrySearch() {
        SdkLog.verbose("LoginStage1", "showSearchFragment");
        // The search dialog is shown only while this fragment is attached. Otherwise it just logs.
        if (isAdded()) {
            final SearchCountriesDialog dialog = SearchCountriesDialog.newInstance(countries);
            // The dialog reports its choice back through onCountrySelected on this fragment.
            dialog.setListener(PhoneLoginFragment.this);
            final FragmentManager fragmentManager = getParentFragmentManager();
            dialog.show(fragmentManager, "contrySearch");
        } else {
            SdkLog.warn("LoginStage1", "showSearchFragment getFragmentManager() == null");
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.send_button) {
            // The button stays disabled until the response observer calls setSendEnabled(true).
            v.setEnabled(false);
            requestSmsCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.rksdk_login_screen1, container, false);

        views = new LoginViews(rootView);
        views.progressDialog = new ProgressDialog(getContext());

        views.sendButton.setOnClickListener(PhoneLoginFragment.this);
        // Focus is requested on a later frame. The null check covers a view destroyed before the
        // post runs.
        views.phoneInput.post(new Runnable() {
            @Override
            public void run() {
                if (views != null) {
                    views.phoneInput.requestFocus();
                }
            }
        });

        // Countries must be loaded before setupCountriesSpinner, which applies the default country
        // and sets up the search dialog with this list.
        loadCountries();
        setupCountriesSpinner();
        bindListeners();
        setupTermsDialog();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        views = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the watcher and closes any open progress dialog before the views are dropped.
        views.phoneInput.removeTextChangedListener(textWatcher);
        dismissProgress();
        views = null;
    }

    DataRepository repository() {
        return SdkManager.getInstance().getDataRepository();
    }


    private Country defaultCountry() {
        return new Country("Israel", "972", "IL");
    }

    /**
     * Stores the country's code, shows its name and "+" code, and re-checks validity, because a
     * new code can enable or disable sending.
     */
    private void applyCountry(final Country country) {
        countryCode = country.getCode();
        views.countryName.setText(country.toString());
        final String selectedPrefix = "+" + countryCode;
        views.prefixInput.setText(selectedPrefix);
        setSendEnabled(isInputValid());
    }

    private void setSendEnabled(final boolean shouldEnable) {
        views.sendButton.setEnabled(shouldEnable);
    }


    private void showGenericError() {
        // Passes an empty message and uses the login_evmetec string as the title.
        showAlert("", getString(R.string.login_evmetec));
    }

    private void showErrorMessage(final int messageId) {
        showAlert(getString(messageId), getString(R.string.login_evmetec));
    }

    /**
     * Takes the message first and the title second.
     */
    private void showAlert(final String message, final String title) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message).create().show();
    }

    @Override
    public void onCountrySelected(final Country country) {
        applyCountry(country);
        // Focus passes through the prefix field and ends on the phone input.
        views.prefixInput.requestFocus();
        views.phoneInput.requestFocus();
    }
}
