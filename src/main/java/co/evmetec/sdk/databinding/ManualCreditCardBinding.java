/*
 * Binds a LinearLayoutCompat root to five controls: an action button, an arrow image, two text
 * views and a CardSwipeEditText input. bind finds all five in a fixed order and returns an
 * instance only when every one exists. The first absent id is reported in a NullPointerException.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.CardSwipeEditText;

public final class ManualCreditCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Named actionManualCredit but looked up under R.id.action_manual_credit_card, so search the
   * layout by that id, not by the field name.
   */
  @NonNull
  public final AppCompatButton actionManualCredit;

  @NonNull
  public final AppCompatImageView arrowToMagCard;

  @NonNull
  public final AppCompatTextView cardIoButton;

  /**
   * Typed as CardSwipeEditText, so the view under credit_card_raw_input must be that class or a
   * subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CardSwipeEditText creditCardRawInput;

  @NonNull
  public final AppCompatTextView magCardError;

  private ManualCreditCardBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton actionManualCredit, @NonNull AppCompatImageView arrowToMagCard,
      @NonNull AppCompatTextView cardIoButton, @NonNull CardSwipeEditText creditCardRawInput,
      @NonNull AppCompatTextView magCardError) {
    this.rootView = rootView;
    this.actionManualCredit = actionManualCredit;
    this.arrowToMagCard = arrowToMagCard;
    this.cardIoButton = cardIoButton;
    this.creditCardRawInput = creditCardRawInput;
    this.magCardError = magCardError;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualCreditCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the constructor's parameters. A null result breaks out with id
    // left at the id just tried.
    missingId: {
      id = R.id.action_manual_credit_card;
      AppCompatButton actionManualCredit = ViewBindings.findChildViewById(rootView, id);
      if (actionManualCredit == null) {
        break missingId;
      }

      id = R.id.arrow_to_mag_card;
      AppCompatImageView arrowToMagCard = ViewBindings.findChildViewById(rootView, id);
      if (arrowToMagCard == null) {
        break missingId;
      }

      id = R.id.card_io_button;
      AppCompatTextView cardIoButton = ViewBindings.findChildViewById(rootView, id);
      if (cardIoButton == null) {
        break missingId;
      }

      id = R.id.credit_card_raw_input;
      CardSwipeEditText creditCardRawInput = ViewBindings.findChildViewById(rootView, id);
      if (creditCardRawInput == null) {
        break missingId;
      }

      id = R.id.mag_card_error;
      AppCompatTextView magCardError = ViewBindings.findChildViewById(rootView, id);
      if (magCardError == null) {
        break missingId;
      }

      // Reached only after all five checks pass, so every public field is non-null once bind
      // returns.
      return new ManualCreditCardBinding((LinearLayoutCompat) rootView, actionManualCredit,
          arrowToMagCard, cardIoButton, creditCardRawInput, magCardError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
