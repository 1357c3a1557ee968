/*
 * Wraps an inflated card layout whose root is a MaterialCardView and exposes six of its child
 * views as final fields, each found once by id. The static bind method looks up each id under the
 * given root in a fixed order and stops at the first one that is absent. When all six are found,
 * bind hands them to the private constructor. That constructor is the only way to create an
 * instance, so once a binding exists every field is set.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class CardContentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView tagIdText;

  @NonNull
  public final AppCompatTextView profileText;

  @NonNull
  public final AppCompatTextView secondProfileText;

  @NonNull
  public final MaterialTextView discountProfileButton;

  @NonNull
  public final LinearLayout secondProfileContainer;

  @NonNull
  public final AppCompatImageView ticketIcon;

  /**
   * Arguments map by position to fields whose names differ: cardContentId goes into tagIdText and
   * discountProfileAction into discountProfileButton. The call in bind must keep exactly this
   * order.
   */
  private CardContentBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView cardContentId, @NonNull AppCompatTextView cardContentProfile1,
      @NonNull AppCompatTextView cardContentProfile2,
      @NonNull MaterialTextView discountProfileAction,
      @NonNull LinearLayout profile2Container, @NonNull AppCompatImageView ticketIcon) {
    this.rootView = rootView;
    this.tagIdText = cardContentId;
    this.profileText = cardContentProfile1;
    this.secondProfileText = cardContentProfile2;
    this.discountProfileButton = discountProfileAction;
    this.secondProfileContainer = profile2Container;
    this.ticketIcon = ticketIcon;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the error names the earliest
      // one. For example, if both profile2Container and ticket_icon are gone, id still holds
      // profile2Container when the block exits.
      id = R.id.cardContentID;
      AppCompatTextView cardContentId = ViewBindings.findChildViewById(rootView, id);
      if (cardContentId == null) {
        break missingId;
      }

      id = R.id.cardContentProfile1;
      AppCompatTextView cardContentProfile1 = ViewBindings.findChildViewById(rootView, id);
      if (cardContentProfile1 == null) {
        break missingId;
      }

      id = R.id.cardContentProfile2;
      AppCompatTextView cardContentProfile2 = ViewBindings.findChildViewById(rootView, id);
      if (cardContentProfile2 == null) {
        break missingId;
      }

      id = R.id.discount_profile_action;
      MaterialTextView discountProfileAction = ViewBindings.findChildViewById(rootView, id);
      if (discountProfileAction == null) {
        break missingId;
      }

      id = R.id.profile2Container;
      LinearLayout profile2Container = ViewBindings.findChildViewById(rootView, id);
      if (profile2Container == null) {
        break missingId;
      }

      id = R.id.ticket_icon;
      AppCompatImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new CardContentBinding((MaterialCardView) rootView, cardContentId, cardContentProfile1,
          cardContentProfile2, discountProfileAction, profile2Container, ticketIcon);
    }
    // id is assigned before every lookup, so after a break it names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
