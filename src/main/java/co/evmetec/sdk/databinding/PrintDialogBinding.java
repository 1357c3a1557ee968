/*
 * Binds six required children of a RelativeLayout-rooted layout: an image view, a button container
 * and four AppCompatTextViews for headline, subtitle, print and exit. bind looks them up in a
 * fixed order and ends the labelled block at the first null. It then throws a NullPointerException
 * carrying that id's resource name. Otherwise it casts the root and fills final public fields that
 * are non-null.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

public final class PrintDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutDevice;

  @NonNull
  public final AppCompatTextView printAction;

  @NonNull
  public final LinearLayoutCompat buttonsContainer;

  @NonNull
  public final AppCompatTextView exitButton;

  @NonNull
  public final AppCompatTextView headline;

  @NonNull
  public final AppCompatTextView subtitle;

  /**
   * The parameter actionPrint ends up in printAction, so that field is backed by the id
   * action_print.
   */
  private PrintDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aboutDevice, @NonNull AppCompatTextView actionPrint,
      @NonNull LinearLayoutCompat buttonsContainer, @NonNull AppCompatTextView exitButton,
      @NonNull AppCompatTextView headline, @NonNull AppCompatTextView subtitle) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.printAction = actionPrint;
    this.buttonsContainer = buttonsContainer;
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
   * Checks run aboutDevice, action_print, buttons_container, exit_button, headline, subtitle; with
   * both headline and subtitle missing, only headline is reported.
   */
  @NonNull
  public static PrintDialogBinding bind(@NonNull View rootView) {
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

      id = R.id.buttons_container;
      LinearLayoutCompat buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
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
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The RelativeLayout cast is the last step, so a root of another type fails with
      // ClassCastException only after every child has been found.
      return new PrintDialogBinding((RelativeLayout) rootView, aboutDevice, actionPrint,
          buttonsContainer, exitButton, headline, subtitle);
    }
    // id holds the value assigned just before the failing lookup, and that is the id turned into a
    // name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
