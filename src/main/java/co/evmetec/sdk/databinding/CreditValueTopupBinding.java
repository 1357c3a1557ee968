/*
 * Binds a NestedScrollView root to eleven children: four MaterialCardView views, six text views
 * and one progress view. bind looks them up in alphabetical id order, stops at the first null and
 * reports that id. Only a complete set yields an instance. getRoot returns the scroll view that
 * was passed to bind, cast to its type.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

import com.google.android.material.card.MaterialCardView;

public final class CreditValueTopupBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Found by id anywhere below the scroll view, so this card and the other views may sit inside
   * nested containers rather than be direct children.
   */
  @NonNull
  public final MaterialCardView creditValueTopupCardView;

  @NonNull
  public final AppCompatTextView creditValueTopupText;

  @NonNull
  public final MaterialCardView discountCardView;

  @NonNull
  public final AppCompatTextView discountText;

  @NonNull
  public final MaterialCardView monthlyContractTopupCardView;

  @NonNull
  public final AppCompatTextView monthlyContractTopupText;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  @NonNull
  public final MaterialCardView refundCardView;

  @NonNull
  public final AppCompatTextView refundText;

  @NonNull
  public final AppCompatTextView section;

  @NonNull
  public final AppCompatTextView subtitle;

  private CreditValueTopupBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView creditValueTopupCardView,
      @NonNull AppCompatTextView creditValueTopupText, @NonNull MaterialCardView discountCardView,
      @NonNull AppCompatTextView discountText,
      @NonNull MaterialCardView monthlyContractTopupCardView,
      @NonNull AppCompatTextView monthlyContractTopupText,
      @NonNull HOProgressAnimationViewWhiteBackground progress, @NonNull MaterialCardView refundCardView,
      @NonNull AppCompatTextView refundText, @NonNull AppCompatTextView section,
      @NonNull AppCompatTextView subtitle) {
    this.rootView = rootView;
    this.creditValueTopupCardView = creditValueTopupCardView;
    this.creditValueTopupText = creditValueTopupText;
    this.discountCardView = discountCardView;
    this.discountText = discountText;
    this.monthlyContractTopupCardView = monthlyContractTopupCardView;
    this.monthlyContractTopupText = monthlyContractTopupText;
    this.progress = progress;
    this.refundCardView = refundCardView;
    this.refundText = refundText;
    this.section = section;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditValueTopupBinding bind(@NonNull View rootView) {
    int id;
    // Eleven sequential lookups share one id variable, and each assigns it just before its null
    // check. The exception therefore names exactly the first missing child. For example, if
    // discount_text is absent, the three earlier lookups succeed and the message ends with the
    // resource name of discount_text.
    missingId: {
      id = R.id.credit_value_topup_card_view;
      MaterialCardView creditValueTopupCardView = ViewBindings.findChildViewById(rootView, id);
      if (creditValueTopupCardView == null) {
        break missingId;
      }

      id = R.id.credit_value_topup_text;
      AppCompatTextView creditValueTopupText = ViewBindings.findChildViewById(rootView, id);
      if (creditValueTopupText == null) {
        break missingId;
      }

      id = R.id.discount_card_view;
      MaterialCardView discountCardView = ViewBindings.findChildViewById(rootView, id);
      if (discountCardView == null) {
        break missingId;
      }

      id = R.id.discount_text;
      AppCompatTextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.monthly_contract_topup_card_view;
      MaterialCardView monthlyContractTopupCardView = ViewBindings.findChildViewById(rootView, id);
      if (monthlyContractTopupCardView == null) {
        break missingId;
      }

      id = R.id.monthly_contract_topup_text;
      AppCompatTextView monthlyContractTopupText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyContractTopupText == null) {
        break missingId;
      }

      // Expected to be an HOProgressAnimationViewWhiteBackground. A view of another class under this
      // id causes ClassCastException at this assignment instead of the missing-view error.
      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.refund_card_view;
      MaterialCardView refundCardView = ViewBindings.findChildViewById(rootView, id);
      if (refundCardView == null) {
        break missingId;
      }

      id = R.id.refund_text;
      AppCompatTextView refundText = ViewBindings.findChildViewById(rootView, id);
      if (refundText == null) {
        break missingId;
      }

      id = R.id.section;
      AppCompatTextView section = ViewBindings.findChildViewById(rootView, id);
      if (section == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Several neighbours share a
      // type, for example section and subtitle are both AppCompatTextView, so a swap would compile
      // but bind the wrong views.
      return new CreditValueTopupBinding((NestedScrollView) rootView, creditValueTopupCardView,
          creditValueTopupText, discountCardView, discountText, monthlyContractTopupCardView,
          monthlyContractTopupText, progress, refundCardView, refundText, section, subtitle);
    }
    // Reached only through a break, so id is always one of the eleven ids assigned above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
