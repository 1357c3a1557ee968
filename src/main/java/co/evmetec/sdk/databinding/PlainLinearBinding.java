/*
 * Wraps a layout consisting only of a LinearLayoutCompat root; no children are looked up, and
 * getRoot returns that root.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class PlainLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private PlainLinearBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PlainLinearBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message rootView; a root that is not a
    // LinearLayoutCompat fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlainLinearBinding((LinearLayoutCompat) rootView);
  }
}
