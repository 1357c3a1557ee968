/*
 * Looks up and holds the views of a contract details screen, attaches one shared click listener to
 * its action buttons, and exposes helpers that switch visibility, set texts, flash an error and
 * manage a progress dialog. The constructor does all lookups once, so the helpers assume the
 * layout contained the ids they touch. The progressDialog field is shared by showProgressDialog,
 * dismissProgressDialog and setProgressCancelable; the latter two do nothing until a dialog has
 * been shown.
 */
package co.evmetec.sdk.fragment;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;

class ContractDetailsHolder {
    final TextView planTitle;
    final TextView planDescription;
    final TextView planExtra;
    final TextView planPrice;
    final FrameLayout webviewContainer;
    ProgressDialog progressDialog;
    TextView needMoreMoney;
    TextView selectDateText;
    TextView phoneTitle;
    TextView validPeriodicContracts;
    View payWithCouponAction;
    View progressBar;
    View extraInfoAction;
    ObjectAnimator errorAnimator;
    View arrowToMagCard;
    View selectDateAction;
    View cashAction;
    View magCardContainer;
    EditText creditCardRawInput;
    WebView webView;
    EditText phoneEdit;
    final View magCardError;
    View manualCreditCardAction;

    /**
     * The same listener serves every action, so it has to tell actions apart by the clicked view's
     * id.
     */
    public ContractDetailsHolder(View view, View.OnClickListener clickListener) {
        extraInfoAction = view.findViewById(R.id.extra_info_action);
        payWithCouponAction = view.findViewById(R.id.pay_with_coupon_action);
        needMoreMoney = view.findViewById(R.id.need_more_money);
        extraInfoAction.setOnClickListener(clickListener);
        view.findViewById(R.id.pay_with_coupon_action).setOnClickListener(clickListener);
        view.findViewById(R.id.credit_card_action).setOnClickListener(clickListener);
        view.findViewById(R.id.cash_action).setOnClickListener(clickListener);
        view.findViewById(R.id.action_map).setOnClickListener(clickListener);
        selectDateAction = view.findViewById(R.id.contract_details_select_date_action);
        selectDateAction.setOnClickListener(clickListener);
        magCardContainer = view.findViewById(R.id.mag_card_container);

        planTitle = view.findViewById(R.id.plan_title);
        planDescription = view.findViewById(R.id.plan_description);
        planExtra = view.findViewById(R.id.plan_extra);
        planPrice = view.findViewById(R.id.plan_price);
        arrowToMagCard = view.findViewById(R.id.arrow_to_mag_card);
        magCardError = view.findViewById(R.id.mag_card_error);
        selectDateText = view.findViewById(R.id.contract_details_select_date_text);

        // Starts fully transparent so the error stays hidden until startErrorAnimation runs.
        magCardError.setAlpha(0);

        // Alpha goes from 0.4 to 1 and then to 0 over 5000 ms, so each start flashes the error and
        // leaves it invisible again.
        errorAnimator = ObjectAnimator.ofFloat(magCardError, View.ALPHA, .4f, 1f, 0f);
        errorAnimator.setDuration(5000);

        progressBar = view.findViewById(R.id.progress_bar);
        manualCreditCardAction = view.findViewById(R.id.action_manual_credit_card);
        // This action may be missing from the layout in use, so its listener is attached only when
        // the view was found.
        if (manualCreditCardAction != null) {
            manualCreditCardAction.setOnClickListener(clickListener);
        }


        creditCardRawInput = view.findViewById(R.id.credit_card_raw_input);

        cashAction = view.findViewById(R.id.cash_action);

        phoneEdit = view.findViewById(R.id.edit_rk_phone);
        phoneTitle = view.findViewById(R.id.title_rk_phone);

        validPeriodicContracts = view.findViewById(R.id.validPeriodicContracts);

        webviewContainer = view.findViewById(R.id.payment_webview_container);
    }

    /**
     * Replaces the coupon action with the message text.
     */
    public void showNeedMoreMoney(String message) {
        payWithCouponAction.setVisibility(View.GONE);
        needMoreMoney.setVisibility(View.VISIBLE);
        needMoreMoney.setText(message);
    }

    public void setPlanPrice(String price) {
        planPrice.setText(price);
    }

    public void setPhone(String phone) {
        // The phone field may be absent from the layout, in which case the call is ignored.
        if (phoneEdit != null) {
            phoneEdit.setText(phone);
        }
    }

    public void startErrorAnimation() {
        errorAnimator.start();
    }

    public void showSelectDate() {
        selectDateAction.setVisibility(View.VISIBLE);
        selectDateText.setVisibility(View.VISIBLE);
    }

    public void hideSelectDate() {
        selectDateAction.setVisibility(View.GONE);
        selectDateText.setVisibility(View.GONE);
    }

    public void showArrow() {
        arrowToMagCard.setVisibility(View.VISIBLE);
    }

    public void dismissProgressDialog() {
        // The null check lets this run before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setProgressCancelable(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    /**
     * A dialog that is still showing is dismissed before the new one takes the field, so only one
     * dialog is referenced.
     */
    public void showProgressDialog(Context context, String title, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            SdkLog.error("VHolder", "showProgressDialog already showing:dismissing prev");
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, title, msg);
    }
}
