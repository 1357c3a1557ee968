/*
 * Gives typed access to the profile_lib_item_text layout, whose root view is itself the
 * MaterialTextView, so getRoot() and text return the same object.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.evmetec.profilelibrary.R;

import com.google.android.material.textview.MaterialTextView;

public final class ProfileLibItemTextBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView text;

  private ProfileLibItemTextBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply; attaching is done by addView below,
    // which keeps root as the inflated view rather than the parent. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibItemTextBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialTextView text = (MaterialTextView) rootView;

    return new ProfileLibItemTextBinding((MaterialTextView) rootView, text);
  }
}
