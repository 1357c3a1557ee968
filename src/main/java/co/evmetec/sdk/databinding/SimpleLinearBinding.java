/*
 * Wraps a LinearLayoutCompat root with no bound children; bind checks the root for null and casts
 * it.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class SimpleLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private SimpleLinearBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleLinearBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message rootView; a root of any class other than
    // LinearLayoutCompat fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SimpleLinearBinding((LinearLayoutCompat) rootView);
  }
}
