/*
 * Binds a ConstraintLayout root to a profile card, a loading text, a progress animation, a
 * FrameLayout content area and an icon. bind looks up each one by id in order and builds the
 * instance only if all five exist. Otherwise it throws NullPointerException with the missing id's
 * resource name.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

import com.google.android.material.card.MaterialCardView;

public final class ProfileCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final AppCompatTextView profileLoading;

  /**
   * Uses the same id, R.id.progress, and the same type as the progress fields of the other
   * bindings here. Lookups search only below this root, so sharing the id across layouts does not
   * clash.
   */
  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  /**
   * A FrameLayout found by id. The binding only holds the reference and places nothing inside it.
   */
  @NonNull
  public final FrameLayout ravkavInteractionContent;

  @NonNull
  public final AppCompatImageView ticketIcon;

  private ProfileCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView profileCard, @NonNull AppCompatTextView profileLoading,
      @NonNull HOProgressAnimationViewWhiteBackground progress,
      @NonNull FrameLayout ravkavInteractionContent, @NonNull AppCompatImageView ticketIcon) {
    this.rootView = rootView;
    this.profileCard = profileCard;
    this.profileLoading = profileLoading;
    this.progress = progress;
    this.ravkavInteractionContent = ravkavInteractionContent;
    this.ticketIcon = ticketIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding bind(@NonNull View rootView) {
    int id;
    // Order matters only for which id the error names when several are missing. For example, with
    // profile_loading and ticket_icon both absent, the message names profile_loading.
    missingId: {
      id = R.id.profile_card;
      MaterialCardView profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = R.id.profile_loading;
      AppCompatTextView profileLoading = ViewBindings.findChildViewById(rootView, id);
      if (profileLoading == null) {
        break missingId;
      }

      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.ravkav_interaction_content;
      FrameLayout ravkavInteractionContent = ViewBindings.findChildViewById(rootView, id);
      if (ravkavInteractionContent == null) {
        break missingId;
      }

      id = R.id.ticket_icon;
      AppCompatImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type surfaces as ClassCastException only after
      // all five children were found.
      return new ProfileCardBinding((ConstraintLayout) rootView, profileCard, profileLoading,
          progress, ravkavInteractionContent, ticketIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
