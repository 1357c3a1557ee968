/*
 * Gives typed access to the profile content layout, whose ConstraintLayout root holds the
 * FragmentContainerView used as the navigation host. Both inflate overloads end in bind. Bind
 * resolves the container by ID and either builds the binding through the private constructor or
 * throws an exception naming the missing ID.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

public final class ProfileLibContentProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragmentContentMain;

  private ProfileLibContentProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navHostFragmentContentMain) {
    this.rootView = rootView;
    this.navHostFragmentContentMain = navHostFragmentContentMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibContentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibContentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater only uses parent to build layout params.
    // Attaching is done below by addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.profile_lib_content_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibContentProfileBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID to report it.
    int id;
    missingId: {
      id = R.id.nav_host_fragment_content_main;
      FragmentContainerView navHostFragmentContentMain = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentContentMain == null) {
        break missingId;
      }

      return new ProfileLibContentProfileBinding((ConstraintLayout) rootView,
          navHostFragmentContentMain);
    }
    // Reached only through break, with id still holding the ID that was not found. getResourceName
    // turns it into a readable package:id/nav_host_fragment_content_main form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
