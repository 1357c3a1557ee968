/*
 * Holds typed references to the children of a layout whose root is a ConstraintLayout: an image
 * view, two MaterialButtons, a Guideline and a LinearLayoutCompat. The static bind method looks up
 * each child by resource id in a fixed order. It stops at the first child that is absent and
 * reports that id's resource name in a NullPointerException. Otherwise it casts the root and
 * passes everything to the private constructor, so each public field is set once and is non-null
 * from then on.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.button.MaterialButton;

public final class ActionButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aboutDevice;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final Guideline guideLineMiddle;

  @NonNull
  public final MaterialButton loadDiscountTicket;

  @NonNull
  public final LinearLayoutCompat texts;

  private ActionButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aboutDevice, @NonNull MaterialButton exitButton,
      @NonNull Guideline guideLineMiddle, @NonNull MaterialButton loadDiscountTicket,
      @NonNull LinearLayoutCompat texts) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.exitButton = exitButton;
    this.guideLineMiddle = guideLineMiddle;
    this.loadDiscountTicket = loadDiscountTicket;
    this.texts = texts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookup order decides which id is reported: if both exit_button and texts are absent, the
   * message names exit_button because its check runs first.
   */
  @NonNull
  public static ActionButtonsBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.aboutDevice;
      AppCompatImageView aboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (aboutDevice == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      // The id looked up here is guild_line_middle, so a missing-view message names that id, not
      // the field name guideLineMiddle.
      id = R.id.guild_line_middle;
      Guideline guideLineMiddle = ViewBindings.findChildViewById(rootView, id);
      if (guideLineMiddle == null) {
        break missingId;
      }

      id = R.id.load_discount_ticket;
      MaterialButton loadDiscountTicket = ViewBindings.findChildViewById(rootView, id);
      if (loadDiscountTicket == null) {
        break missingId;
      }

      id = R.id.texts;
      LinearLayoutCompat texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }

      // The cast runs only after all five children are found, so a root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view exception.
      return new ActionButtonsBinding((ConstraintLayout) rootView, aboutDevice, exitButton,
          guideLineMiddle, loadDiscountTicket, texts);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null;
    // getResourceName turns it into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
