/*
 * Binds the request-approved layout, giving typed access to a MaterialCardView, a ConstraintLayout
 * Flow helper, a confirmation text and a done button inside a ConstraintLayout root. Inflation and
 * binding follow one path: the inflate overloads build the tree, then bind resolves the four
 * children by ID. Bind constructs the binding only if none is missing; otherwise it throws, naming
 * the first absent ID.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ProfileLibFragmentProfileRequestApprovedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  /**
   * Though a ConstraintLayout helper, Flow is a View with its own ID, so bind requires it like the
   * other children.
   */
  @NonNull
  public final Flow flow;

  /**
   * The request-confirmed binding looks up the same button ID; each binding searches only within
   * its own root.
   */
  @NonNull
  public final MaterialButton profileRequestConfirmActionDone;

  @NonNull
  public final AppCompatTextView requestApprovedText;

  private ProfileLibFragmentProfileRequestApprovedBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView card, @NonNull Flow flow,
      @NonNull MaterialButton profileRequestConfirmActionDone,
      @NonNull AppCompatTextView requestApprovedText) {
    this.rootView = rootView;
    this.card = card;
    this.flow = flow;
    this.profileRequestConfirmActionDone = profileRequestConfirmActionDone;
    this.requestApprovedText = requestApprovedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestApprovedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestApprovedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards when requested, which requires a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.profile_lib_fragment_profile_request_approved, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentProfileRequestApprovedBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its ID to report it.
    int id;
    // IDs are tried in the order card, flow, done button, text. When several are missing the error
    // names the earliest; for example, with both flow and the text absent it reports flow.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.flow;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = R.id.profile_request_confirm_action_done;
      MaterialButton profileRequestConfirmActionDone = ViewBindings.findChildViewById(rootView, id);
      if (profileRequestConfirmActionDone == null) {
        break missingId;
      }

      id = R.id.request_approved_text;
      AppCompatTextView requestApprovedText = ViewBindings.findChildViewById(rootView, id);
      if (requestApprovedText == null) {
        break missingId;
      }

      return new ProfileLibFragmentProfileRequestApprovedBinding((ConstraintLayout) rootView, card,
          flow, profileRequestConfirmActionDone, requestApprovedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
