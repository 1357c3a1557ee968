/*
 * Binds seven required children of a RelativeLayout-rooted form: a POSEditText with its
 * TextInputLayout, a progress view, a CoordinatorLayout, a FrameLayout, a text view and a
 * LinearLayoutCompat. bind queries each id in a fixed order and throws a NullPointerException with
 * the resource name of the first one that is absent. With all present, it casts the root and hands
 * the views to the private constructor, giving final public fields that are non-null.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;
import co.evmetec.sdk.views.POSEditText;

import com.google.android.material.textfield.TextInputLayout;

public final class IdNumberFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Required like the others and checked first, so a layout missing it reports dummy_layout
   * whichever other ids are also absent.
   */
  @NonNull
  public final LinearLayoutCompat dummyLayout;

  @NonNull
  public final POSEditText idNumber;

  @NonNull
  public final TextInputLayout idNumberLayout;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  @NonNull
  public final CoordinatorLayout rkCardContentCoordinatorLayout;

  @NonNull
  public final FrameLayout sendForConfirmation;

  @NonNull
  public final AppCompatTextView studentRenewalExplanation;

  private IdNumberFormBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayoutCompat dummyLayout, @NonNull POSEditText idNumber,
      @NonNull TextInputLayout idNumberLayout, @NonNull HOProgressAnimationViewWhiteBackground progress,
      @NonNull CoordinatorLayout rkCardContentCoordinatorLayout,
      @NonNull FrameLayout sendForConfirmation,
      @NonNull AppCompatTextView studentRenewalExplanation) {
    this.rootView = rootView;
    this.dummyLayout = dummyLayout;
    this.idNumber = idNumber;
    this.idNumberLayout = idNumberLayout;
    this.progress = progress;
    this.rkCardContentCoordinatorLayout = rkCardContentCoordinatorLayout;
    this.sendForConfirmation = sendForConfirmation;
    this.studentRenewalExplanation = studentRenewalExplanation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run dummy_layout, id_number, id_number_layout, progress,
   * rk_card_content_coordinatorLayout, send_for_confirmation, student_renewal_explanation; with
   * progress and send_for_confirmation both missing, the message names progress.
   */
  @NonNull
  public static IdNumberFormBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.dummy_layout;
      LinearLayoutCompat dummyLayout = ViewBindings.findChildViewById(rootView, id);
      if (dummyLayout == null) {
        break missingId;
      }

      id = R.id.id_number;
      POSEditText idNumber = ViewBindings.findChildViewById(rootView, id);
      if (idNumber == null) {
        break missingId;
      }

      id = R.id.id_number_layout;
      TextInputLayout idNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (idNumberLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The message for a missing view shows the id form rk_card_content_coordinatorLayout, not
      // the field name.
      id = R.id.rk_card_content_coordinatorLayout;
      CoordinatorLayout rkCardContentCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (rkCardContentCoordinatorLayout == null) {
        break missingId;
      }

      // A view with this id that is not a FrameLayout fails with ClassCastException at this
      // assignment rather than giving a null result.
      id = R.id.send_for_confirmation;
      FrameLayout sendForConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (sendForConfirmation == null) {
        break missingId;
      }

      id = R.id.student_renewal_explanation;
      AppCompatTextView studentRenewalExplanation = ViewBindings.findChildViewById(rootView, id);
      if (studentRenewalExplanation == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root of another type passes the id checks
      // first and then fails with ClassCastException.
      return new IdNumberFormBinding((RelativeLayout) rootView, dummyLayout, idNumber,
          idNumberLayout, progress, rkCardContentCoordinatorLayout, sendForConfirmation,
          studentRenewalExplanation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
