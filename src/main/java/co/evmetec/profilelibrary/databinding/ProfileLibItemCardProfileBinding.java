/*
 * Binds the profile_lib_item_card_profile layout, exposing two text views and an image view under
 * a ConstraintLayout root. Construction runs through bind, reached directly or through either
 * inflate method. bind finds the three children by id and throws a NullPointerException naming the
 * first one that is absent, so a returned binding has all fields set.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

public final class ProfileLibItemCardProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView detailsTitle;

  @NonNull
  public final AppCompatImageView profileIcon;

  @NonNull
  public final AppCompatTextView profileName;

  private ProfileLibItemCardProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView detailsTitle, @NonNull AppCompatImageView profileIcon,
      @NonNull AppCompatTextView profileName) {
    this.rootView = rootView;
    this.detailsTitle = detailsTitle;
    this.profileIcon = profileIcon;
    this.profileName = profileName;
  }

  /**
   * Returns the root that was cast in bind; the ConstraintLayout return type spares callers a
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibItemCardProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibItemCardProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is left to the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_item_card_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibItemCardProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id tracks the lookup in progress, so after a break it holds the missing view's id. For
    // example, it holds R.id.profile_icon when that view is absent while details_title is present.
    missingId: {
      id = R.id.details_title;
      AppCompatTextView detailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsTitle == null) {
        break missingId;
      }

      id = R.id.profile_icon;
      AppCompatImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.profile_name;
      AppCompatTextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      return new ProfileLibItemCardProfileBinding((ConstraintLayout) rootView, detailsTitle,
          profileIcon, profileName);
    }
    // Resolves the id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
