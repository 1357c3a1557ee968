/*
 * Binds the date picker layout, whose root view is itself the DatePicker, so the root and the
 * datePicker field refer to the same object. Inflation goes through bind, which needs no child
 * lookup.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.evmetec.profilelibrary.R;

public final class ProfileLibDatePickerBinding implements ViewBinding {
  @NonNull
  private final DatePicker rootView;

  @NonNull
  public final DatePicker datePicker;

  private ProfileLibDatePickerBinding(@NonNull DatePicker rootView,
      @NonNull DatePicker datePicker) {
    this.rootView = rootView;
    this.datePicker = datePicker;
  }

  @Override
  @NonNull
  public DatePicker getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_lib_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibDatePickerBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is reported here instead,
    // with the message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a DatePicker.
    DatePicker datePicker = (DatePicker) rootView;

    return new ProfileLibDatePickerBinding((DatePicker) rootView, datePicker);
  }
}
