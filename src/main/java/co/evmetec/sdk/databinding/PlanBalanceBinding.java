/*
 * Binds a LinearLayoutCompat-rooted layout that shows plan text fields, a RoundedTextView, a
 * separator View and a ticket icon, and also exposes the root itself as container. bind looks up
 * seven children in a fixed order and throws a NullPointerException naming the first missing id.
 * container needs no lookup because it is the root cast to LinearLayoutCompat. With everything
 * present, the constructor stores each view in a final public field.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.RoundedTextView;

public final class PlanBalanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RoundedTextView agency;

  /**
   * The same object that getRoot returns, exposed a second time under this name.
   */
  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final AppCompatTextView balance;

  @NonNull
  public final AppCompatTextView balanceType;

  @NonNull
  public final AppCompatTextView contractComments;

  @NonNull
  public final AppCompatTextView planProfile;

  @NonNull
  public final AppCompatTextView contractName;

  @NonNull
  public final View separator;

  @NonNull
  public final AppCompatImageView ticketIcon;

  /**
   * Parameters map to differently named fields: planBalance to balance, planBalanceType to
   * balanceType, planDescription to contractComments, planTitle to contractName. The ids
   * plan_balance, plan_balance_type, plan_description and plan_title therefore back those fields.
   */
  private PlanBalanceBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RoundedTextView agency, @NonNull LinearLayoutCompat container,
      @NonNull AppCompatTextView planBalance, @NonNull AppCompatTextView planBalanceType,
      @NonNull AppCompatTextView planDescription, @NonNull AppCompatTextView planProfile,
      @NonNull AppCompatTextView planTitle, @NonNull View separator,
      @NonNull AppCompatImageView ticketIcon) {
    this.rootView = rootView;
    this.agency = agency;
    this.container = container;
    this.balance = planBalance;
    this.balanceType = planBalanceType;
    this.contractComments = planDescription;
    this.planProfile = planProfile;
    this.contractName = planTitle;
    this.separator = separator;
    this.ticketIcon = ticketIcon;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * With agency and ticket_icon both absent, the message names agency, since it is checked first.
   */
  @NonNull
  public static PlanBalanceBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.agency;
      RoundedTextView agency = ViewBindings.findChildViewById(rootView, id);
      if (agency == null) {
        break missingId;
      }

      // The cast sits between the agency and plan_balance checks. A root that is not a
      // LinearLayoutCompat fails here with ClassCastException only if agency was found; otherwise
      // the missing-view exception for agency comes first.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.plan_balance;
      AppCompatTextView planBalance = ViewBindings.findChildViewById(rootView, id);
      if (planBalance == null) {
        break missingId;
      }

      id = R.id.plan_balance_type;
      AppCompatTextView planBalanceType = ViewBindings.findChildViewById(rootView, id);
      if (planBalanceType == null) {
        break missingId;
      }

      id = R.id.plan_description;
      AppCompatTextView planDescription = ViewBindings.findChildViewById(rootView, id);
      if (planDescription == null) {
        break missingId;
      }

      id = R.id.plan_profile;
      AppCompatTextView planProfile = ViewBindings.findChildViewById(rootView, id);
      if (planProfile == null) {
        break missingId;
      }

      id = R.id.plan_title;
      AppCompatTextView planTitle = ViewBindings.findChildViewById(rootView, id);
      if (planTitle == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.ticket_icon;
      AppCompatImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      // The root is cast again here; container already holds the same reference.
      return new PlanBalanceBinding((LinearLayoutCompat) rootView, agency, container, planBalance,
          planBalanceType, planDescription, planProfile, planTitle, separator, ticketIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
