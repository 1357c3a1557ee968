/*
 * Holds typed references to the capture screen layout: a CameraX PreviewView viewfinder, a capture
 * button, an image view for the uploaded picture and a container with approve and retry buttons.
 * The inflate overloads create the view tree and hand it to bind. Bind looks up all six child
 * views by ID in a fixed order and calls the private constructor only after every one is found, so
 * every public field is non-null once a binding exists.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;

public final class ProfileLibFragmentCaptureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat approveRetryButtons;

  @NonNull
  public final MaterialButton buttonApprove;

  @NonNull
  public final MaterialButton buttonRetry;

  @NonNull
  public final MaterialButton imageCaptureButton;

  @NonNull
  public final AppCompatImageView uploadedImageView;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private, so instances come only from bind after every view has been checked for null.
   */
  private ProfileLibFragmentCaptureBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat approveRetryButtons, @NonNull MaterialButton buttonApprove,
      @NonNull MaterialButton buttonRetry, @NonNull MaterialButton imageCaptureButton,
      @NonNull AppCompatImageView uploadedImageView, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.approveRetryButtons = approveRetryButtons;
    this.buttonApprove = buttonApprove;
    this.buttonRetry = buttonRetry;
    this.imageCaptureButton = imageCaptureButton;
    this.uploadedImageView = uploadedImageView;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that bind runs on the layout's own root. When
    // attachment is requested the root is added to parent afterwards, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.profile_lib_fragment_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentCaptureBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out with its ID to report it.
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the view that failed. For
    // example, if uploaded_image_view is absent, the four earlier lookups pass and the message
    // reports uploaded_image_view, even if viewFinder is missing too.
    missingId: {
      id = R.id.approve_retry_buttons;
      LinearLayoutCompat approveRetryButtons = ViewBindings.findChildViewById(rootView, id);
      if (approveRetryButtons == null) {
        break missingId;
      }

      id = R.id.button_approve;
      MaterialButton buttonApprove = ViewBindings.findChildViewById(rootView, id);
      if (buttonApprove == null) {
        break missingId;
      }

      id = R.id.button_retry;
      MaterialButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.image_capture_button;
      MaterialButton imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.uploaded_image_view;
      AppCompatImageView uploadedImageView = ViewBindings.findChildViewById(rootView, id);
      if (uploadedImageView == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ProfileLibFragmentCaptureBinding((ConstraintLayout) rootView,
          approveRetryButtons, buttonApprove, buttonRetry, imageCaptureButton, uploadedImageView,
          viewFinder);
    }
    // getResourceName produces the package:type/entry form of the stored ID for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
