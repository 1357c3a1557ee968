/*
 * Binds nine required children of a RelativeLayout-rooted layout into final public fields, among
 * them an HOBarcodeView, a CardView, text views and a plain View. bind checks the ids one by one
 * in a fixed order. The first lookup that returns null ends the labelled block, and the resource
 * name of that id goes into a NullPointerException. Only when all nine are found is the root cast
 * and the constructor called, so a binding never exists with a missing child.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOBarcodeView;
import co.evmetec.sdk.R;

public final class BarcodeScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutDevice;

  @NonNull
  public final AppCompatTextView printAction;

  @NonNull
  public final HOBarcodeView barcodeView;

  @NonNull
  public final CardView barcodeCard;

  @NonNull
  public final LinearLayoutCompat buttonsContainer;

  @NonNull
  public final View center;

  @NonNull
  public final AppCompatTextView exitButton;

  @NonNull
  public final AppCompatTextView headline;

  @NonNull
  public final TextView subtitle;

  /**
   * Constructor parameter names differ from the fields: actionPrint is stored in printAction and
   * barcode in barcodeView, so the ids action_print and barcode back those two fields.
   */
  private BarcodeScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aboutDevice, @NonNull AppCompatTextView actionPrint,
      @NonNull HOBarcodeView barcode, @NonNull CardView barcodeCard,
      @NonNull LinearLayoutCompat buttonsContainer, @NonNull View center,
      @NonNull AppCompatTextView exitButton, @NonNull AppCompatTextView headline,
      @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.printAction = actionPrint;
    this.barcodeView = barcode;
    this.barcodeCard = barcodeCard;
    this.buttonsContainer = buttonsContainer;
    this.center = center;
    this.exitButton = exitButton;
    this.headline = headline;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * If several children are absent, only the first in lookup order is reported; for example, with
   * barcode and headline both missing, the message names barcode.
   */
  @NonNull
  public static BarcodeScreenBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.aboutDevice;
      AppCompatImageView aboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (aboutDevice == null) {
        break missingId;
      }

      id = R.id.action_print;
      AppCompatTextView actionPrint = ViewBindings.findChildViewById(rootView, id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.barcode;
      HOBarcodeView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcodeCard;
      CardView barcodeCard = ViewBindings.findChildViewById(rootView, id);
      if (barcodeCard == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayoutCompat buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      // center is looked up as a plain View, so a view of any class with this id satisfies the
      // check.
      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.exit_button;
      AppCompatTextView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.headline;
      AppCompatTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The RelativeLayout cast comes last, so a root of another type fails with
      // ClassCastException only after every id check has passed.
      return new BarcodeScreenBinding((RelativeLayout) rootView, aboutDevice, actionPrint, barcode,
          barcodeCard, buttonsContainer, center, exitButton, headline, subtitle);
    }
    // id still holds the value set just before the failing lookup, since each step assigns it
    // before calling findChildViewById.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
