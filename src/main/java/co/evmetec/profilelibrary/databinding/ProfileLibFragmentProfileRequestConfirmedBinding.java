/*
 * Binds the request-confirmed layout: a ConstraintLayout root containing a NestedScrollView, a
 * title and body text, an extra action text and a done button. Both inflate overloads route
 * through bind, which checks each of the five children by ID before the private constructor stores
 * them. A binding therefore never holds a null view, and a layout missing any of them fails at
 * bind time rather than later.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;

public final class ProfileLibFragmentProfileRequestConfirmedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView otherAction;

  @NonNull
  public final MaterialButton profileRequestConfirmActionDone;

  /**
   * Bound as its own field alongside the texts, so callers can reach the scroll container
   * directly.
   */
  @NonNull
  public final NestedScrollView requestConfirmScroll;

  @NonNull
  public final AppCompatTextView requestConfirmText1;

  @NonNull
  public final AppCompatTextView requestConfirmTitle;

  /**
   * Parameters follow the alphabetical order of the field names, the same order bind looks them up
   * in. Three share the type AppCompatTextView, so a swap would compile yet bind the wrong text.
   */
  private ProfileLibFragmentProfileRequestConfirmedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView otherAction,
      @NonNull MaterialButton profileRequestConfirmActionDone,
      @NonNull NestedScrollView requestConfirmScroll,
      @NonNull AppCompatTextView requestConfirmText1,
      @NonNull AppCompatTextView requestConfirmTitle) {
    this.rootView = rootView;
    this.otherAction = otherAction;
    this.profileRequestConfirmActionDone = profileRequestConfirmActionDone;
    this.requestConfirmScroll = requestConfirmScroll;
    this.requestConfirmText1 = requestConfirmText1;
    this.requestConfirmTitle = requestConfirmTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestConfirmedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestConfirmedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater, so a true flag needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_fragment_profile_request_confirmed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestConfirmedBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its ID to report it.
    int id;
    // The first null lookup breaks out with id still set to that view's ID. For example, if only
    // request_confirm_scroll is missing, other_action and the done button pass, and id becomes
    // request_confirm_scroll. The message names it, and the two text views go unchecked.
    missingId: {
      id = R.id.other_action;
      AppCompatTextView otherAction = ViewBindings.findChildViewById(rootView, id);
      if (otherAction == null) {
        break missingId;
      }

      id = R.id.profile_request_confirm_action_done;
      MaterialButton profileRequestConfirmActionDone = ViewBindings.findChildViewById(rootView, id);
      if (profileRequestConfirmActionDone == null) {
        break missingId;
      }

      id = R.id.request_confirm_scroll;
      NestedScrollView requestConfirmScroll = ViewBindings.findChildViewById(rootView, id);
      if (requestConfirmScroll == null) {
        break missingId;
      }

      id = R.id.request_confirm_text1;
      AppCompatTextView requestConfirmText1 = ViewBindings.findChildViewById(rootView, id);
      if (requestConfirmText1 == null) {
        break missingId;
      }

      id = R.id.request_confirm_title;
      AppCompatTextView requestConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestConfirmTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the layout is not a ConstraintLayout.
      return new ProfileLibFragmentProfileRequestConfirmedBinding((ConstraintLayout) rootView,
          otherAction, profileRequestConfirmActionDone, requestConfirmScroll, requestConfirmText1,
          requestConfirmTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
