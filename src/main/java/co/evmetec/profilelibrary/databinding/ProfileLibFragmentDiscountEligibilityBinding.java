/*
 * Binds the discount eligibility screen layout, giving typed access to nine child views of its
 * ConstraintLayout root, among them a progress bar, a RecyclerView of profiles and a
 * submit-request group. Both inflate overloads funnel into bind. Bind resolves the children by ID
 * in alphabetical order of the field names and stops at the first one it cannot find, throwing an
 * exception that names it. The constructor is private, so a binding exists only once all nine
 * views were found and every public field is non-null.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

public final class ProfileLibFragmentDiscountEligibilityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar discountEligibilityProgress;

  @NonNull
  public final FrameLayout popupContainer;

  @NonNull
  public final AppCompatTextView profileTypeTitle;

  @NonNull
  public final RecyclerView profilesRecycler;

  @NonNull
  public final AppCompatImageView submitRequestIcon;

  @NonNull
  public final AppCompatTextView submitRequestTitle;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView though of the same type.
   */
  @NonNull
  public final ConstraintLayout submitRequestWrapper;

  @NonNull
  public final AppCompatTextView whoIsEligible;

  @NonNull
  public final LinearLayoutCompat whoIsEligibleWrapper;

  /**
   * Parameters arrive in the same order bind resolves them. Swapping two of the same type, such as
   * the three AppCompatTextView ones, would still compile but store the wrong views.
   */
  private ProfileLibFragmentDiscountEligibilityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar discountEligibilityProgress, @NonNull FrameLayout popupContainer,
      @NonNull AppCompatTextView profileTypeTitle, @NonNull RecyclerView profilesRecycler,
      @NonNull AppCompatImageView submitRequestIcon, @NonNull AppCompatTextView submitRequestTitle,
      @NonNull ConstraintLayout submitRequestWrapper, @NonNull AppCompatTextView whoIsEligible,
      @NonNull LinearLayoutCompat whoIsEligibleWrapper) {
    this.rootView = rootView;
    this.discountEligibilityProgress = discountEligibilityProgress;
    this.popupContainer = popupContainer;
    this.profileTypeTitle = profileTypeTitle;
    this.profilesRecycler = profilesRecycler;
    this.submitRequestIcon = submitRequestIcon;
    this.submitRequestTitle = submitRequestTitle;
    this.submitRequestWrapper = submitRequestWrapper;
    this.whoIsEligible = whoIsEligible;
    this.whoIsEligibleWrapper = whoIsEligibleWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentDiscountEligibilityBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is created without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentDiscountEligibilityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The view is added by addView below, so a
    // true flag with a null parent throws.
    View root = inflater.inflate(R.layout.profile_lib_fragment_discount_eligibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentDiscountEligibilityBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its ID to report it.
    int id;
    // A labeled block replaces nine nested ifs: every lookup writes its ID to id before searching,
    // and the first null result breaks out with that ID left in place. For example, if
    // profiles_recycler is missing, discount_eligibility_progress, popup_container and
    // profile_type_title succeed, then id is set to profiles_recycler and the lookup returns null.
    // The error names profiles_recycler, and the later five views are never checked.
    missingId: {
      id = R.id.discount_eligibility_progress;
      ProgressBar discountEligibilityProgress = ViewBindings.findChildViewById(rootView, id);
      if (discountEligibilityProgress == null) {
        break missingId;
      }

      id = R.id.popup_container;
      FrameLayout popupContainer = ViewBindings.findChildViewById(rootView, id);
      if (popupContainer == null) {
        break missingId;
      }

      id = R.id.profile_type_title;
      AppCompatTextView profileTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileTypeTitle == null) {
        break missingId;
      }

      id = R.id.profiles_recycler;
      RecyclerView profilesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (profilesRecycler == null) {
        break missingId;
      }

      id = R.id.submit_request_icon;
      AppCompatImageView submitRequestIcon = ViewBindings.findChildViewById(rootView, id);
      if (submitRequestIcon == null) {
        break missingId;
      }

      id = R.id.submit_request_title;
      AppCompatTextView submitRequestTitle = ViewBindings.findChildViewById(rootView, id);
      if (submitRequestTitle == null) {
        break missingId;
      }

      id = R.id.submit_request_wrapper;
      ConstraintLayout submitRequestWrapper = ViewBindings.findChildViewById(rootView, id);
      if (submitRequestWrapper == null) {
        break missingId;
      }

      id = R.id.who_is_eligible;
      AppCompatTextView whoIsEligible = ViewBindings.findChildViewById(rootView, id);
      if (whoIsEligible == null) {
        break missingId;
      }

      id = R.id.who_is_eligible_wrapper;
      LinearLayoutCompat whoIsEligibleWrapper = ViewBindings.findChildViewById(rootView, id);
      if (whoIsEligibleWrapper == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The root cast throws ClassCastException if
      // the layout root is some other type.
      return new ProfileLibFragmentDiscountEligibilityBinding((ConstraintLayout) rootView,
          discountEligibilityProgress, popupContainer, profileTypeTitle, profilesRecycler,
          submitRequestIcon, submitRequestTitle, submitRequestWrapper, whoIsEligible,
          whoIsEligibleWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
