/*
 * Binds the profile_lib_fragment_text_list layout, which pairs a Material text input with a
 * ListView under a ConstraintLayout root. The inflate methods build the view tree and hand it to
 * bind. bind accepts a root that contains the three required children and returns an object whose
 * public fields point straight at them. When a child is missing, construction fails with an
 * exception instead of producing a binding with null fields.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ProfileLibFragmentTextListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText detailsFieldInput;

  @NonNull
  public final TextInputLayout detailsFieldInputLayout;

  @NonNull
  public final ListView list;

  private ProfileLibFragmentTextListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText detailsFieldInput,
      @NonNull TextInputLayout detailsFieldInputLayout, @NonNull ListView list) {
    this.rootView = rootView;
    this.detailsFieldInput = detailsFieldInput;
    this.detailsFieldInputLayout = detailsFieldInputLayout;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentTextListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment; the caller adds getRoot to
    // a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentTextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attachToParent is handled below by addView, so
    // passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_fragment_text_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentTextListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id just tried. For
    // example, a missing list leaves id at R.id.list, and the error names it.
    missingId: {
      id = R.id.details_field_input;
      TextInputEditText detailsFieldInput = ViewBindings.findChildViewById(rootView, id);
      if (detailsFieldInput == null) {
        break missingId;
      }

      id = R.id.details_field_input_layout;
      TextInputLayout detailsFieldInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsFieldInputLayout == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new ProfileLibFragmentTextListBinding((ConstraintLayout) rootView, detailsFieldInput,
          detailsFieldInputLayout, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
