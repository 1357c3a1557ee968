/*
 * Binds the profile_lib_item_input_text layout, whose LinearLayoutCompat root holds a Material
 * text input, a LinearLayout, a RadioGroup and two MaterialRadioButtons. bind finds all six
 * children by id in a fixed order and constructs the binding only when every lookup succeeds.
 * Otherwise it throws with the name of the first missing id. Here the root must be a
 * LinearLayoutCompat rather than a ConstraintLayout. The radio buttons and their group are each
 * looked up on their own.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ProfileLibItemInputTextBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputEditText detailsFieldInput;

  @NonNull
  public final TextInputLayout detailsFieldInputLayout;

  @NonNull
  public final LinearLayout israelIdPassPortChooserContainer;

  @NonNull
  public final RadioGroup radioGroupIdentification;

  @NonNull
  public final MaterialRadioButton radioIsraeliId;

  @NonNull
  public final MaterialRadioButton radioPassport;

  private ProfileLibItemInputTextBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputEditText detailsFieldInput,
      @NonNull TextInputLayout detailsFieldInputLayout,
      @NonNull LinearLayout israelIdPassPortChooserContainer,
      @NonNull RadioGroup radioGroupIdentification, @NonNull MaterialRadioButton radioIsraeliId,
      @NonNull MaterialRadioButton radioPassport) {
    this.rootView = rootView;
    this.detailsFieldInput = detailsFieldInput;
    this.detailsFieldInputLayout = detailsFieldInputLayout;
    this.israelIdPassPortChooserContainer = israelIdPassPortChooserContainer;
    this.radioGroupIdentification = radioGroupIdentification;
    this.radioIsraeliId = radioIsraeliId;
    this.radioPassport = radioPassport;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibItemInputTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibItemInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only supplies layout params. The optional
    // addView below does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.profile_lib_item_input_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibItemInputTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The six lookups run in order, and the first null breaks out with id still set to that view's
    // id. For example, with radio_israeli_id and radio_passport both missing, the error names
    // radio_israeli_id.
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

      id = R.id.israel_id_pass_port_chooser_container;
      LinearLayout israelIdPassPortChooserContainer = ViewBindings.findChildViewById(rootView, id);
      if (israelIdPassPortChooserContainer == null) {
        break missingId;
      }

      id = R.id.radio_group_identification;
      RadioGroup radioGroupIdentification = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupIdentification == null) {
        break missingId;
      }

      id = R.id.radio_israeli_id;
      MaterialRadioButton radioIsraeliId = ViewBindings.findChildViewById(rootView, id);
      if (radioIsraeliId == null) {
        break missingId;
      }

      id = R.id.radio_passport;
      MaterialRadioButton radioPassport = ViewBindings.findChildViewById(rootView, id);
      if (radioPassport == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is any type other than
      // LinearLayoutCompat, such as a ConstraintLayout.
      return new ProfileLibItemInputTextBinding((LinearLayoutCompat) rootView, detailsFieldInput,
          detailsFieldInputLayout, israelIdPassPortChooserContainer, radioGroupIdentification,
          radioIsraeliId, radioPassport);
    }
    // Maps the id back to its resource name, so the NullPointerException message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
