/*
 * Gives typed, final references to the views of the profile_lib_popup_windows_select_profile_group
 * layout: a ConstraintLayout root with a title, a RecyclerView, a divider, and cancel and continue
 * buttons. Instances come from inflate, which creates the tree and then calls bind, or from bind
 * on a tree built elsewhere; bind resolves each id once, in order, and only returns when all five
 * are present.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;

public final class ProfileLibPopupWindowsSelectProfileGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final MaterialButton groupRequirementsCancel;

  @NonNull
  public final MaterialButton groupRequirementsContinue;

  @NonNull
  public final RecyclerView groupRequirementsRecycler;

  @NonNull
  public final AppCompatTextView groupRequirementsTitle;

  private ProfileLibPopupWindowsSelectProfileGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull MaterialButton groupRequirementsCancel,
      @NonNull MaterialButton groupRequirementsContinue,
      @NonNull RecyclerView groupRequirementsRecycler,
      @NonNull AppCompatTextView groupRequirementsTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.groupRequirementsCancel = groupRequirementsCancel;
    this.groupRequirementsContinue = groupRequirementsContinue;
    this.groupRequirementsRecycler = groupRequirementsRecycler;
    this.groupRequirementsTitle = groupRequirementsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibPopupWindowsSelectProfileGroupBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without container layout params and not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibPopupWindowsSelectProfileGroupBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the result the layout root, which bind needs; the
    // parent only lends layout params, and a true attachToParent requires it to be non-null.
    View root = inflater.inflate(R.layout.profile_lib_popup_windows_select_profile_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibPopupWindowsSelectProfileGroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Breaking out skips the return below, so control reaches the exception with id holding the
    // first missing view's id; with the title absent but the other four present, the message names
    // group_requirements_title.
    missingId: {
      id = R.id.divider;
      // Like the others, this lookup searches only below rootView, so the root itself cannot
      // match.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group_requirements_cancel;
      MaterialButton groupRequirementsCancel = ViewBindings.findChildViewById(rootView, id);
      if (groupRequirementsCancel == null) {
        break missingId;
      }

      id = R.id.group_requirements_continue;
      MaterialButton groupRequirementsContinue = ViewBindings.findChildViewById(rootView, id);
      if (groupRequirementsContinue == null) {
        break missingId;
      }

      id = R.id.group_requirements_recycler;
      RecyclerView groupRequirementsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (groupRequirementsRecycler == null) {
        break missingId;
      }

      id = R.id.group_requirements_title;
      AppCompatTextView groupRequirementsTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupRequirementsTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ProfileLibPopupWindowsSelectProfileGroupBinding((ConstraintLayout) rootView, divider,
          groupRequirementsCancel, groupRequirementsContinue, groupRequirementsRecycler,
          groupRequirementsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
