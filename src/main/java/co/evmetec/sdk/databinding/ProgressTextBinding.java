/*
 * Binds a RelativeLayout-rooted layout holding a FrameLayout and a progress text view. bind throws
 * a NullPointerException naming the first absent id; otherwise it casts the root and builds the
 * instance.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

public final class ProgressTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout aboutDeviceLayout;

  @NonNull
  public final AppCompatTextView progressText;

  private ProgressTextBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout aboutDeviceLayout, @NonNull AppCompatTextView progressText) {
    this.rootView = rootView;
    this.aboutDeviceLayout = aboutDeviceLayout;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressTextBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      // The id aboutDevice is taken here as a FrameLayout and stored in aboutDeviceLayout. A view
      // with this id that is not a FrameLayout fails with ClassCastException at this assignment
      // rather than with the missing-view exception.
      id = R.id.aboutDevice;
      FrameLayout aboutDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeviceLayout == null) {
        break missingId;
      }

      id = R.id.progressText;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a root of another type fails with
      // ClassCastException only when both children exist.
      return new ProgressTextBinding((RelativeLayout) rootView, aboutDeviceLayout, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
