/*
 * Lists stored-value contracts and turns the user's choice into navigation to the contract details
 * screen. A contract whose ettb id is 5 first opens a dialog for an amount from 30 to 300. The
 * dialog filters the input, previews the credit it will load, and gates the Continue button. The
 * amount then goes on multiplied by 100. Other contracts post an analytics event and open their
 * details directly. The chosen contract is stored by onContractSelected and read later by the
 * dialog and by navigation, so selection must come first.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractListAdapter3;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.repo.DataRepository;

import java.util.Locale;

public class ContractValuesFragment extends Fragment implements ContractListAdapter3.ContractClickListener {
    /**
     * Inclusive bounds for the typed amount, in whole units before the ×100 conversion: 30 and 300
     * pass, 29 and 301 do not.
     */
    private final int minValue = 30;
    private final int maxValue = 300;
    private ContractListAdapter3 contractAdapter;
    /**
     * Rebuilt on each showValueDialog call. The text watcher reads its Continue button, and
     * chargeEnteredValue dismisses it.
     */
    private AlertDialog valueDialog;
    private ListView contractsList;
    /**
     * Set by onContractSelected. Read by navigation and by the credit preview, both of which need
     * it to be non-null.
     */
    private ContractI contract;

    public ContractValuesFragment() {
        // The layout is given to the Fragment constructor, so the base class inflates it and no
        // onCreateView override is needed.
        super(R.layout.rk_shop_value);
    }

    private void openContractForm() {
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showContractDetails(contract.getId());
    }


    private void observeContracts() {
        // The observer is tied to the view lifecycle. A null list is ignored and leaves the
        // adapter's current contracts in place.
        getRepository().fetchStoreContractForStoredValue()
                .observe(getViewLifecycleOwner(), contracts -> {
                    if (contracts != null) {
                        contractAdapter.setContracts(contracts);
                    }
                });
    }

    public void showValueDialog() {
        // Returns when the fragment is detached, since the builder needs an activity.
        if (getActivity() == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.rk_flex_credit_alert_title));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The fragment's root is passed only for layout parameters. attachToRoot is false because
        // the view goes into the dialog.
        View valueView = inflater.inflate(R.layout.horksdk_flexible_credit_dialog, (ViewGroup) getView(), false);
        final EditText flexPay = (EditText) valueView.findViewById(R.id.flex_pay);
        // Pressing Done on the keyboard acts like Continue. chargeEnteredValue checks the range
        // again, so Done with 25 does nothing and the dialog stays open.
        flexPay.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                chargeEnteredValue(flexPay.getText().toString());
                return true;
            }
            return false;
        });
        // Checks the text as it would read after the edit. Returning "" drops the edit, and
        // null accepts it. An edit is dropped if the result is not a number or is over 300, e.g.
        // "30" then "1" gives 301 and is dropped.
        flexPay.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Builds the full text the field would hold after the edit. Typing "0" after "25"
                // gives "250" and is kept. Deleting every digit gives "" and is accepted by the
                // next check.
                String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (text.isEmpty()) {
                    return null;
                }

                try {
                    int value = Integer.parseInt(text);
                    // Only the upper bound is enforced here. Values below 30 must stay typeable,
                    // since "3" is a step on the way to "30".
                    if (value > maxValue) {
                        return "";
                    }
                } catch (NumberFormatException e) {
                    return "";
                }

                return null;
            }
        }});

        // Shows the credit preview computed by the text watcher.
        final TextView flexGet = (TextView) valueView.findViewById(R.id.flex_get);
        builder.setView(valueView);

        // The button's enabled state is managed by the text watcher. chargeEnteredValue still
        // validates the amount on its own.
        builder.setPositiveButton(R.string.rksdk_continue, (dialog, whichButton) -> {
            chargeEnteredValue(flexPay.getText().toString());
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel());

        // Created before the watcher is attached, because the watcher calls valueDialog.getButton.
        valueDialog = builder.create();
        flexPay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An amount out of range clears the preview and disables Continue. An amount in
                // range is sent to the credit calculation with the contract's passenger profile
                // id. For example, "50" is sent as 5000. Any exception, such as a
                // NumberFormatException on empty text, gets the same treatment as an amount out of
                // range.
                try {
                    int pay = Integer.parseInt(flexPay.getText().toString()); // шекелей
                    if (pay < minValue || pay > maxValue) {
                        flexGet.setText("");
                        valueDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        return;
                    }

                    int charge = RKParser.getCreditValueForPrice(contract.getPassengerProfile().getId(), pay * 100); // агорот
                    flexGet.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.rk_flex_credit_will_be_loaded),
                            RKParser.getDecimalPriceWithSign(getActivity(), charge)));
                    valueDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } catch (Exception e) { // чо там парсер выкинул
                    flexGet.setText("");
                    valueDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
        // AlertDialog creates its buttons only when shown, so Continue is disabled after show().
        // It stays off until a valid amount is typed.
        valueDialog.show();
        valueDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // show soft keyboard
        flexPay.postDelayed(() -> {
            flexPay.requestFocus();
            if (getActivity() != null) {
                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(flexPay, 0);
            }
        }, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate with this fragment as its click listener, so it outlives view
        // recreation. It is only released in onDestroy.
        contractAdapter = new ContractListAdapter3(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contractAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is dropped with the view, while the adapter is kept for the next view.
        contractsList = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView planTitleView = (TextView) view.findViewById(R.id.plan_title);
        if (getActivity() != null)
            getActivity().setTitle(R.string.rk_select_value);
        contractsList = (ListView) view.findViewById(R.id.contracts_list);

        // The plan title comes from RKParser with fixed arguments and is not tied to the selected
        // contract.
        planTitleView.setText(RKParser.getContractNameByEtt(getContext(), 6, 0));

        contractsList.setAdapter(contractAdapter);

        observeContracts();
    }

    /**
     * Receives the amount already multiplied by 100 by chargeEnteredValue, for example 12000 for
     * "120".
     */
    private void chargeAmount(int amount) {
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showContractDetailsWithFlag(contract.getId(), false, amount);
    }

    public static ContractValuesFragment newInstance() {
        Bundle args = new Bundle();
        ContractValuesFragment fragment = new ContractValuesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onContractSelected(ContractI contract) {
        // Stored first because both branches, and the dialog opened by the first branch, read this
        // field.
        this.contract = contract;

        if (contract.getEttb_id() == 5) { // free choice
            showValueDialog();
        } else {
            ContractNameFormatter nameFormatter = new ContractNameFormatter(getContext());
            String tarifName = nameFormatter.getContractName(contract);
            getRepository().postAnalyticEvent(new HOAnalyticEvent("Charge now choose contract", tarifName));
            openContractForm();
        }
    }

    private void chargeEnteredValue(String amount) {
        // Text that is not a number, or a value out of range, returns early and leaves the dialog
        // open. "120" dismisses the dialog, posts the analytics event and charges 12000. Any
        // exception on the way is logged as a warning and nothing else happens.
        try {
            int pay = Integer.parseInt(amount);
            if (pay < minValue || pay > maxValue) {
                return;
            }

            if (valueDialog != null) {
                valueDialog.dismiss();
            }

            ContractNameFormatter nameFormatter = new ContractNameFormatter(getContext());
            String tarifName = nameFormatter.getContractName(contract);
            getRepository().postAnalyticEvent(new HOAnalyticEvent("Charge now choose contract", tarifName));
            chargeAmount(pay * 100);
        } catch (Exception e) {
            SdkLog.warn("ContractValuesFragment", e);
        }
    }

    DataRepository getRepository() {
        // Read from the SdkManager singleton on each call, not cached.
        return SdkManager.getInstance().getDataRepository();
    }
}
