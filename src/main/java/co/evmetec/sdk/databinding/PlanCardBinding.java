/*
 * Binds the two required children of a layout whose root is a MaterialCardView: a title text view
 * and an icon. bind throws a NullPointerException naming the first absent id; otherwise it casts
 * the root and builds the binding. ContractsListBinding also uses it as a nested binding for its
 * header.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.card.MaterialCardView;

public final class PlanCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView planTitle;

  @NonNull
  public final AppCompatImageView ticketIcon;

  private PlanCardBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView planTitle, @NonNull AppCompatImageView ticketIcon) {
    this.rootView = rootView;
    this.planTitle = planTitle;
    this.ticketIcon = ticketIcon;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanCardBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.plan_title;
      AppCompatTextView planTitle = ViewBindings.findChildViewById(rootView, id);
      if (planTitle == null) {
        break missingId;
      }

      id = R.id.ticket_icon;
      AppCompatImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      // The MaterialCardView cast runs after both lookups, so a root of another type fails with
      // ClassCastException; when called from ContractsListBinding, that exception escapes from its
      // bind as well.
      return new PlanCardBinding((MaterialCardView) rootView, planTitle, ticketIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
