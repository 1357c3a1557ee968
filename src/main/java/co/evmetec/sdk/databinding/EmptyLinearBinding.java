/*
 * Wraps a layout whose root is a LinearLayoutCompat and exposes no child views, only the root
 * through getRoot.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class EmptyLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private EmptyLinearBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyLinearBinding bind(@NonNull View rootView) {
    // A null root throws here with the message rootView; a non-null root that is not a
    // LinearLayoutCompat fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EmptyLinearBinding((LinearLayoutCompat) rootView);
  }
}
