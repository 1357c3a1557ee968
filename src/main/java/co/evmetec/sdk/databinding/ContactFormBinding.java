/*
 * Wraps a ConstraintLayout-rooted form made up of two POSEditText inputs, their TextInputLayouts,
 * a ScrollView, a button container and a MaterialButton. bind fetches the seven children in a
 * fixed order and leaves the labelled block at the first null result. It then throws a
 * NullPointerException naming that id. With all seven present, it casts the root and builds an
 * instance whose public fields are final and non-null.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;
import co.evmetec.sdk.views.POSEditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public final class ContactFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton saveContinueButton;

  @NonNull
  public final LinearLayoutCompat buttonsContainer;

  @NonNull
  public final POSEditText email;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final POSEditText phoneNumber;

  @NonNull
  public final TextInputLayout phoneNumberLayout;

  @NonNull
  public final ScrollView scroll;

  /**
   * The parameter actionSaveContinue is stored in saveContinueButton, so that field is backed by
   * the id action_save_continue.
   */
  private ContactFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionSaveContinue, @NonNull LinearLayoutCompat buttonsContainer,
      @NonNull POSEditText email, @NonNull TextInputLayout emailLayout,
      @NonNull POSEditText phoneNumber, @NonNull TextInputLayout phoneNumberLayout,
      @NonNull ScrollView scroll) {
    this.rootView = rootView;
    this.saveContinueButton = actionSaveContinue;
    this.buttonsContainer = buttonsContainer;
    this.email = email;
    this.emailLayout = emailLayout;
    this.phoneNumber = phoneNumber;
    this.phoneNumberLayout = phoneNumberLayout;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run button, container, email, email layout, phone, phone layout, scroll; a layout
   * lacking both email and scroll reports email.
   */
  @NonNull
  public static ContactFormBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.action_save_continue;
      MaterialButton actionSaveContinue = ViewBindings.findChildViewById(rootView, id);
      if (actionSaveContinue == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayoutCompat buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      // The input and its TextInputLayout are looked up separately by their own ids, so both must
      // be present; finding one does not satisfy the other's check.
      id = R.id.email;
      POSEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phone_number;
      POSEditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.phone_number_layout;
      TextInputLayout phoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberLayout == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // Casting only after all seven lookups means a root that is not a ConstraintLayout fails
      // with ClassCastException, not with the missing-view exception.
      return new ContactFormBinding((ConstraintLayout) rootView, actionSaveContinue,
          buttonsContainer, email, emailLayout, phoneNumber, phoneNumberLayout, scroll);
    }
    // getResourceName returns the full package:type/name form of the id, which is appended to the
    // message; an id with no resource entry would make this call throw Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
