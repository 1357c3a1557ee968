/*
 * Binds the profile_lib_item_select_profile layout, a ConstraintLayout root holding a name text, a
 * MaterialRadioButton and a LinearLayoutCompat. bind casts the root first and then finds the three
 * children by id, failing on the first one that is missing. The root is reachable both through
 * getRoot and through the public selectProfileListItemWrapper field, which hold the same object.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.radiobutton.MaterialRadioButton;

public final class ProfileLibItemSelectProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, set from the cast of the root rather than from an id lookup.
   */
  @NonNull
  public final ConstraintLayout selectProfileListItemWrapper;

  @NonNull
  public final AppCompatTextView selectProfileName;

  @NonNull
  public final MaterialRadioButton selectProfileRadio;

  @NonNull
  public final LinearLayoutCompat selectProfileWrapper;

  private ProfileLibItemSelectProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout selectProfileListItemWrapper,
      @NonNull AppCompatTextView selectProfileName,
      @NonNull MaterialRadioButton selectProfileRadio,
      @NonNull LinearLayoutCompat selectProfileWrapper) {
    this.rootView = rootView;
    this.selectProfileListItemWrapper = selectProfileListItemWrapper;
    this.selectProfileName = selectProfileName;
    this.selectProfileRadio = selectProfileRadio;
    this.selectProfileWrapper = selectProfileWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibItemSelectProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibItemSelectProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; attaching, when asked for, is done by addView below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_item_select_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibItemSelectProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout throws ClassCastException
      // even when every child is present, and before any missing child can be reported.
      ConstraintLayout selectProfileListItemWrapper = (ConstraintLayout) rootView;

      // id is assigned before each lookup, so a break leaves it naming the missing view. For
      // example, it names R.id.select_profile_radio when the name text exists but the radio does
      // not.
      id = R.id.select_profile_name;
      AppCompatTextView selectProfileName = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileName == null) {
        break missingId;
      }

      id = R.id.select_profile_radio;
      MaterialRadioButton selectProfileRadio = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileRadio == null) {
        break missingId;
      }

      id = R.id.select_profile_wrapper;
      LinearLayoutCompat selectProfileWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileWrapper == null) {
        break missingId;
      }

      return new ProfileLibItemSelectProfileBinding((ConstraintLayout) rootView,
          selectProfileListItemWrapper, selectProfileName, selectProfileRadio, selectProfileWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
