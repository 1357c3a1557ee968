/*
 * Binds a ConstraintLayout root to a cancel button, a description text and its container, an
 * included header and a progress view. bind resolves the header by finding its container view and
 * handing it to PlanBalanceBinding.bind, so the header field is a nested binding rather than a
 * view. All five lookups must succeed, in order, before the instance is built. The first missing
 * id aborts with NullPointerException.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

import com.google.android.material.button.MaterialButton;

public final class CancelTopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionCancelTopup;

  @NonNull
  public final AppCompatTextView cancelContractDescription;

  @NonNull
  public final LinearLayout cancelContractDescriptionContainer;

  /**
   * A nested binding over the view found at R.id.header_container, not a view itself. Reach the
   * header's children through this object.
   */
  @NonNull
  public final PlanBalanceBinding header;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  private CancelTopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionCancelTopup,
      @NonNull AppCompatTextView cancelContractDescription,
      @NonNull LinearLayout cancelContractDescriptionContainer, @NonNull PlanBalanceBinding header,
      @NonNull HOProgressAnimationViewWhiteBackground progress) {
    this.rootView = rootView;
    this.actionCancelTopup = actionCancelTopup;
    this.cancelContractDescription = cancelContractDescription;
    this.cancelContractDescriptionContainer = cancelContractDescriptionContainer;
    this.header = header;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelTopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_cancel_topup;
      MaterialButton actionCancelTopup = ViewBindings.findChildViewById(rootView, id);
      if (actionCancelTopup == null) {
        break missingId;
      }

      id = R.id.cancel_contract_description;
      AppCompatTextView cancelContractDescription = ViewBindings.findChildViewById(rootView, id);
      if (cancelContractDescription == null) {
        break missingId;
      }

      id = R.id.cancel_contract_description_container;
      LinearLayout cancelContractDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (cancelContractDescriptionContainer == null) {
        break missingId;
      }

      // The id checked is header_container, and this null check covers only that container view,
      // not anything inside it.
      id = R.id.header_container;
      View headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }
      // Runs before the progress lookup. Any exception from the nested bind propagates as thrown
      // and is not turned into this method's missing-view message.
      PlanBalanceBinding header = PlanBalanceBinding.bind(headerContainer);

      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new CancelTopupBinding((ConstraintLayout) rootView, actionCancelTopup,
          cancelContractDescription, cancelContractDescriptionContainer, header, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
