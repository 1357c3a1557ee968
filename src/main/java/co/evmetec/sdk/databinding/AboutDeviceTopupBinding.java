/*
 * Binds a RelativeLayout root to four children: an image, a top-up action button, a headline and a
 * progress animation view. bind checks them in declaration order and returns an instance only when
 * every one is found. Callers can therefore use the public fields without null checks.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

import com.google.android.material.button.MaterialButton;

public final class AboutDeviceTopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aboutDevice;

  @NonNull
  public final MaterialButton actionCardTopup;

  @NonNull
  public final AppCompatTextView headline;

  /**
   * Typed as HOProgressAnimationViewWhiteBackground, so the view under R.id.progress must be that
   * class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  private AboutDeviceTopupBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aboutDevice, @NonNull MaterialButton actionCardTopup,
      @NonNull AppCompatTextView headline,
      @NonNull HOProgressAnimationViewWhiteBackground progress) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.actionCardTopup = actionCardTopup;
    this.headline = headline;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutDeviceTopupBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup leaves id at the failing resource and jumps past the return to the
    // throw below. Later ids are not tried.
    missingId: {
      id = R.id.aboutDevice;
      AppCompatImageView aboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (aboutDevice == null) {
        break missingId;
      }

      id = R.id.action_card_topup;
      MaterialButton actionCardTopup = ViewBindings.findChildViewById(rootView, id);
      if (actionCardTopup == null) {
        break missingId;
      }

      id = R.id.headline;
      AppCompatTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new AboutDeviceTopupBinding((RelativeLayout) rootView, aboutDevice, actionCardTopup,
          headline, progress);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
