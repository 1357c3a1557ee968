/*
 * Binds a plan details layout rooted at a LinearLayoutCompat and exposes seven child views: plan
 * text fields, a compensation price and title, and an icon. bind resolves each id in order and
 * throws a NullPointerException naming the first missing one. ContractDetailsBinding uses this
 * class to bind its header.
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

public final class PlanDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView planDescription;

  @NonNull
  public final AppCompatTextView planExtra;

  @NonNull
  public final AppCompatTextView planPrice;

  @NonNull
  public final AppCompatTextView planTitle;

  /**
   * Holds the view with id refund_price. The field name differs from the id, so search for
   * refund_price when editing the layout.
   */
  @NonNull
  public final AppCompatTextView compensationPrice;

  /**
   * Holds the view with id refund_price_title.
   */
  @NonNull
  public final AppCompatTextView compensationTitle;

  @NonNull
  public final AppCompatImageView ticketIcon;

  /**
   * refundPrice and refundPriceTitle are stored as compensationPrice and compensationTitle by
   * position, so the argument order in bind's call must stay aligned with this list.
   */
  private PlanDetailsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView planDescription, @NonNull AppCompatTextView planExtra,
      @NonNull AppCompatTextView planPrice, @NonNull AppCompatTextView planTitle,
      @NonNull AppCompatTextView refundPrice, @NonNull AppCompatTextView refundPriceTitle,
      @NonNull AppCompatImageView ticketIcon) {
    this.rootView = rootView;
    this.planDescription = planDescription;
    this.planExtra = planExtra;
    this.planPrice = planPrice;
    this.planTitle = planTitle;
    this.compensationPrice = refundPrice;
    this.compensationTitle = refundPriceTitle;
    this.ticketIcon = ticketIcon;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.plan_description;
      AppCompatTextView planDescription = ViewBindings.findChildViewById(rootView, id);
      if (planDescription == null) {
        break missingId;
      }

      id = R.id.plan_extra;
      AppCompatTextView planExtra = ViewBindings.findChildViewById(rootView, id);
      if (planExtra == null) {
        break missingId;
      }

      id = R.id.plan_price;
      AppCompatTextView planPrice = ViewBindings.findChildViewById(rootView, id);
      if (planPrice == null) {
        break missingId;
      }

      id = R.id.plan_title;
      AppCompatTextView planTitle = ViewBindings.findChildViewById(rootView, id);
      if (planTitle == null) {
        break missingId;
      }

      id = R.id.refund_price;
      AppCompatTextView refundPrice = ViewBindings.findChildViewById(rootView, id);
      if (refundPrice == null) {
        break missingId;
      }

      id = R.id.refund_price_title;
      AppCompatTextView refundPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (refundPriceTitle == null) {
        break missingId;
      }

      // CardContentBinding also uses the ticket_icon id. Each lookup searches only under its own
      // rootView, so the two bindings do not pick up each other's icon.
      id = R.id.ticket_icon;
      AppCompatImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      // Cast only after all seven lookups have succeeded.
      return new PlanDetailsBinding((LinearLayoutCompat) rootView, planDescription, planExtra,
          planPrice, planTitle, refundPrice, refundPriceTitle, ticketIcon);
    }
    // id still holds the last constant assigned. For example, if only plan_title is missing, the
    // three lookups before it pass and the message names plan_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
