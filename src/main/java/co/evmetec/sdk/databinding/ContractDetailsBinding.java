/*
 * Holds the views of a contract details screen rooted at a RelativeLayout, including two nested
 * bindings built from included layouts. bind looks up fifteen children in a fixed order and casts
 * plain views by their declared type. The header and mag_card_container views are passed to
 * PlanDetailsBinding.bind and ManualCreditCardBinding.bind, which resolve their own children in
 * the same pass. Any missing id aborts with a NullPointerException that names it, so a returned
 * binding has every field set, and since all fields are final the set of views stays fixed.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

public final class ContractDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView actionMap;

  @NonNull
  public final LinearLayoutCompat buttons;

  @NonNull
  public final AppCompatButton cashAction;

  @NonNull
  public final AppCompatTextView contactDetailsAvailableCoupon;

  @NonNull
  public final AppCompatButton contractDetailsSelectDateAction;

  @NonNull
  public final AppCompatTextView contractDetailsSelectDateText;

  @NonNull
  public final AppCompatButton creditCardAction;

  @NonNull
  public final LinearLayoutCompat extraInfoAction;

  /**
   * This field holds a nested binding rather than a view. Its root is the header view, which
   * PlanDetailsBinding.bind casts to LinearLayoutCompat.
   */
  @NonNull
  public final PlanDetailsBinding header;

  /**
   * Nested binding built by ManualCreditCardBinding.bind from the view found under
   * mag_card_container.
   */
  @NonNull
  public final ManualCreditCardBinding magCardContainer;

  @NonNull
  public final AppCompatTextView needMoreMoney;

  @NonNull
  public final AppCompatTextView payWithCouponAction;

  @NonNull
  public final FrameLayout paymentWebviewContainer;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progressBar;

  @NonNull
  public final AppCompatTextView validPeriodicContracts;

  /**
   * Parameters follow the same order as the lookups in bind. bind passes the nested bindings here,
   * not the raw header and mag_card_container views.
   */
  private ContractDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView actionMap, @NonNull LinearLayoutCompat buttons,
      @NonNull AppCompatButton cashAction,
      @NonNull AppCompatTextView contactDetailsAvailableCoupon,
      @NonNull AppCompatButton contractDetailsSelectDateAction,
      @NonNull AppCompatTextView contractDetailsSelectDateText,
      @NonNull AppCompatButton creditCardAction,
      @NonNull LinearLayoutCompat extraInfoAction, @NonNull PlanDetailsBinding header,
      @NonNull ManualCreditCardBinding magCardContainer, @NonNull AppCompatTextView needMoreMoney,
      @NonNull AppCompatTextView payWithCouponAction,
      @NonNull FrameLayout paymentWebviewContainer,
      @NonNull HOProgressAnimationViewWhiteBackground progressBar,
      @NonNull AppCompatTextView validPeriodicContracts) {
    this.rootView = rootView;
    this.actionMap = actionMap;
    this.buttons = buttons;
    this.cashAction = cashAction;
    this.contactDetailsAvailableCoupon = contactDetailsAvailableCoupon;
    this.contractDetailsSelectDateAction = contractDetailsSelectDateAction;
    this.contractDetailsSelectDateText = contractDetailsSelectDateText;
    this.creditCardAction = creditCardAction;
    this.extraInfoAction = extraInfoAction;
    this.header = header;
    this.magCardContainer = magCardContainer;
    this.needMoreMoney = needMoreMoney;
    this.payWithCouponAction = payWithCouponAction;
    this.paymentWebviewContainer = paymentWebviewContainer;
    this.progressBar = progressBar;
    this.validPeriodicContracts = validPeriodicContracts;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContractDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before each lookup, so a break leaves it naming the one that failed. For
      // example, if cash_action is absent, action_map and buttons succeed and the error names
      // cash_action.
      id = R.id.action_map;
      AppCompatTextView actionMap = ViewBindings.findChildViewById(rootView, id);
      if (actionMap == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayoutCompat buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cash_action;
      AppCompatButton cashAction = ViewBindings.findChildViewById(rootView, id);
      if (cashAction == null) {
        break missingId;
      }

      id = R.id.contact_details_available_coupon;
      AppCompatTextView contactDetailsAvailableCoupon = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsAvailableCoupon == null) {
        break missingId;
      }

      id = R.id.contract_details_select_date_action;
      AppCompatButton contractDetailsSelectDateAction = ViewBindings.findChildViewById(rootView, id);
      if (contractDetailsSelectDateAction == null) {
        break missingId;
      }

      id = R.id.contract_details_select_date_text;
      AppCompatTextView contractDetailsSelectDateText = ViewBindings.findChildViewById(rootView, id);
      if (contractDetailsSelectDateText == null) {
        break missingId;
      }

      id = R.id.credit_card_action;
      AppCompatButton creditCardAction = ViewBindings.findChildViewById(rootView, id);
      if (creditCardAction == null) {
        break missingId;
      }

      id = R.id.extra_info_action;
      LinearLayoutCompat extraInfoAction = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoAction == null) {
        break missingId;
      }

      id = R.id.header;
      // Fetched as a plain View because its type is settled by PlanDetailsBinding.bind, which
      // casts it and looks up its seven children.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // If a child inside the header is missing, the nested bind throws with that child's id, not
      // R.id.header. Nothing catches it here, so none of the lookups below run.
      PlanDetailsBinding bindingHeader = PlanDetailsBinding.bind(header);

      id = R.id.mag_card_container;
      View magCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (magCardContainer == null) {
        break missingId;
      }
      // Works like the header: an exception from this nested bind propagates before
      // need_more_money is ever looked up.
      ManualCreditCardBinding bindingMagCardContainer = ManualCreditCardBinding.bind(magCardContainer);

      id = R.id.need_more_money;
      AppCompatTextView needMoreMoney = ViewBindings.findChildViewById(rootView, id);
      if (needMoreMoney == null) {
        break missingId;
      }

      id = R.id.pay_with_coupon_action;
      AppCompatTextView payWithCouponAction = ViewBindings.findChildViewById(rootView, id);
      if (payWithCouponAction == null) {
        break missingId;
      }

      id = R.id.payment_webview_container;
      FrameLayout paymentWebviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebviewContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The generic lookup returns the declared type. If a view of another type sits under this
      // id, it fails with ClassCastException at this assignment, before the null check.
      HOProgressAnimationViewWhiteBackground progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.validPeriodicContracts;
      AppCompatTextView validPeriodicContracts = ViewBindings.findChildViewById(rootView, id);
      if (validPeriodicContracts == null) {
        break missingId;
      }

      // The root cast comes last, after all fifteen children and both nested bindings exist.
      return new ContractDetailsBinding((RelativeLayout) rootView, actionMap, buttons, cashAction,
          contactDetailsAvailableCoupon, contractDetailsSelectDateAction,
          contractDetailsSelectDateText, creditCardAction, extraInfoAction, bindingHeader,
          bindingMagCardContainer, needMoreMoney, payWithCouponAction, paymentWebviewContainer,
          progressBar, validPeriodicContracts);
    }
    // getResourceName returns the full package:type/entry name, so the message points at the exact
    // layout id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
