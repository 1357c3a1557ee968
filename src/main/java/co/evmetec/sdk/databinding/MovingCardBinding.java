/*
 * Binds a RelativeLayout root to five children, including a MovingCard view, an image and two text
 * views. bind resolves them in order and throws NullPointerException naming the first id it cannot
 * find. Otherwise it wraps the root and children in final fields.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.MovingCard;
import co.evmetec.sdk.R;

public final class MovingCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as plain View, so bind accepts any view class under R.id.aboutDevice. Callers that
   * need a specific type must cast it themselves.
   */
  @NonNull
  public final View aboutDevice;

  @NonNull
  public final AppCompatTextView cancelAndRefundAction;

  /**
   * The view with id moving_card must be a MovingCard. A different class fails at the assignment
   * in bind with ClassCastException rather than with the missing-view message.
   */
  @NonNull
  public final MovingCard movingCard;

  @NonNull
  public final AppCompatImageView movingRavkav;

  @NonNull
  public final AppCompatTextView subtitle;

  private MovingCardBinding(@NonNull RelativeLayout rootView, @NonNull View aboutDevice,
      @NonNull AppCompatTextView cancelAndRefundAction, @NonNull MovingCard movingCard,
      @NonNull AppCompatImageView movingRavkav, @NonNull AppCompatTextView subtitle) {
    this.rootView = rootView;
    this.aboutDevice = aboutDevice;
    this.cancelAndRefundAction = cancelAndRefundAction;
    this.movingCard = movingCard;
    this.movingRavkav = movingRavkav;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MovingCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.aboutDevice;
      // Unlike the other lookups, this one narrows no type because the target variable is View, so
      // only a missing view can fail it.
      View aboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (aboutDevice == null) {
        break missingId;
      }

      id = R.id.cancelAndRefundAction;
      AppCompatTextView cancelAndRefundAction = ViewBindings.findChildViewById(rootView, id);
      if (cancelAndRefundAction == null) {
        break missingId;
      }

      id = R.id.moving_card;
      MovingCard movingCard = ViewBindings.findChildViewById(rootView, id);
      if (movingCard == null) {
        break missingId;
      }

      id = R.id.moving_ravkav;
      AppCompatImageView movingRavkav = ViewBindings.findChildViewById(rootView, id);
      if (movingRavkav == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new MovingCardBinding((RelativeLayout) rootView, aboutDevice, cancelAndRefundAction,
          movingCard, movingRavkav, subtitle);
    }
    // id holds whichever of the five ids failed. For example, a missing subtitle means the four
    // lookups before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
