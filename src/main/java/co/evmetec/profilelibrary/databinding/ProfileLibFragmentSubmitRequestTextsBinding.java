/*
 * Binds the profile_lib_fragment_submit_request_texts layout, whose ConstraintLayout root holds a
 * progress bar, a continue button and a RecyclerView. inflate creates the layout and passes it to
 * bind, which finds the three children by id in order and throws on the first one that is absent.
 * The root view is exposed twice, through getRoot and through the public submitRequestScreen
 * field, and both point at the same object.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;

public final class ProfileLibFragmentSubmitRequestTextsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar addDocProgress;

  @NonNull
  public final MaterialButton continueWrapper;

  @NonNull
  public final RecyclerView editDetailsRecycler;

  /**
   * Same object as rootView: the layout's root itself rather than a descendant found by id.
   */
  @NonNull
  public final ConstraintLayout submitRequestScreen;

  private ProfileLibFragmentSubmitRequestTextsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar addDocProgress, @NonNull MaterialButton continueWrapper,
      @NonNull RecyclerView editDetailsRecycler,
      @NonNull ConstraintLayout submitRequestScreen) {
    this.rootView = rootView;
    this.addDocProgress = addDocProgress;
    this.continueWrapper = continueWrapper;
    this.editDetailsRecycler = editDetailsRecycler;
    this.submitRequestScreen = submitRequestScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestTextsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestTextsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens in the next step, only
    // when asked for, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_lib_fragment_submit_request_texts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestTextsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id is set before each lookup, so after a break it names the first missing view, checked in
    // the order progress bar, button, recycler.
    missingId: {
      id = R.id.add_doc_progress;
      ProgressBar addDocProgress = ViewBindings.findChildViewById(rootView, id);
      if (addDocProgress == null) {
        break missingId;
      }

      id = R.id.continue_wrapper;
      MaterialButton continueWrapper = ViewBindings.findChildViewById(rootView, id);
      if (continueWrapper == null) {
        break missingId;
      }

      id = R.id.edit_details_recycler;
      RecyclerView editDetailsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (editDetailsRecycler == null) {
        break missingId;
      }

      // Cast after the lookups, so a layout with a missing child reports that child before a wrong
      // root type can raise ClassCastException.
      ConstraintLayout submitRequestScreen = (ConstraintLayout) rootView;

      return new ProfileLibFragmentSubmitRequestTextsBinding((ConstraintLayout) rootView,
          addDocProgress, continueWrapper, editDetailsRecycler, submitRequestScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
