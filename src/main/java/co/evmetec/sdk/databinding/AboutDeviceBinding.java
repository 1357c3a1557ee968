/*
 * Holds typed references to an image view, an exit button and a headline found under a
 * RelativeLayout root. The static bind looks up each child by id in a fixed order and builds the
 * instance only once all three are present. Otherwise it throws and names the first id that is
 * absent.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.button.MaterialButton;

public final class AboutDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutDevice;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final AppCompatTextView headline;

  private AboutDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aboutDevice, @NonNull MaterialButton exitButton,
      @NonNull AppCompatTextView headline) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.exitButton = exitButton;
    this.headline = headline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just tried, so the
    // error below reports that one. For example, if exit_button is absent, aboutDevice was found
    // but the message names exit_button.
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

      id = R.id.headline;
      AppCompatTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      // The cast runs only after every child is found, so a root that is not a RelativeLayout
      // fails here with ClassCastException, not with the missing-view error.
      return new AboutDeviceBinding((RelativeLayout) rootView, aboutDevice, exitButton, headline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
