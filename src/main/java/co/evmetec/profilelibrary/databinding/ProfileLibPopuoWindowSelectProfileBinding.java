/*
 * Gives typed, final references to the views of the profile_lib_popuo_window_select_profile
 * layout: the ConstraintLayout root, a title, a RecyclerView, a scroll view, a divider, a button
 * wrapper, and cancel and continue buttons. inflate builds the view tree and hands it to bind, and
 * bind can also be called on a tree inflated elsewhere. bind looks every view up once, in a fixed
 * order, and fails on the first one that is absent, so a returned binding always has all seven
 * child references set.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;

public final class ProfileLibPopuoWindowSelectProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayoutCompat selectProfileActionButtonsWrapper;

  @NonNull
  public final MaterialButton selectProfileCancel;

  @NonNull
  public final MaterialButton selectProfileContinue;

  @NonNull
  public final RecyclerView selectProfileRecycler;

  @NonNull
  public final AppCompatTextView selectProfileTitle;

  private ProfileLibPopuoWindowSelectProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull NestedScrollView scroll,
      @NonNull LinearLayoutCompat selectProfileActionButtonsWrapper,
      @NonNull MaterialButton selectProfileCancel, @NonNull MaterialButton selectProfileContinue,
      @NonNull RecyclerView selectProfileRecycler, @NonNull AppCompatTextView selectProfileTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.scroll = scroll;
    this.selectProfileActionButtonsWrapper = selectProfileActionButtonsWrapper;
    this.selectProfileCancel = selectProfileCancel;
    this.selectProfileContinue = selectProfileContinue;
    this.selectProfileRecycler = selectProfileRecycler;
    this.selectProfileTitle = selectProfileTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibPopuoWindowSelectProfileBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root carries no layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibPopuoWindowSelectProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the inflater returns the layout root itself; the parent,
    // when given, only supplies layout params.
    View root = inflater.inflate(R.layout.profile_lib_popuo_window_select_profile, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibPopuoWindowSelectProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break leaves this labeled block, skips the return and falls through to the exception,
    // with id still naming the view that was not found. For example, if divider and scroll exist
    // but the buttons wrapper does not, the third lookup breaks and the message names
    // select_profile_action_buttons_wrapper.
    missingId: {
      id = R.id.divider;
      // findChildViewById searches the views below rootView and yields null when no descendant has
      // the id.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.select_profile_action_buttons_wrapper;
      LinearLayoutCompat selectProfileActionButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileActionButtonsWrapper == null) {
        break missingId;
      }

      id = R.id.select_profile_cancel;
      MaterialButton selectProfileCancel = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileCancel == null) {
        break missingId;
      }

      id = R.id.select_profile_continue;
      MaterialButton selectProfileContinue = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileContinue == null) {
        break missingId;
      }

      id = R.id.select_profile_recycler;
      RecyclerView selectProfileRecycler = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileRecycler == null) {
        break missingId;
      }

      id = R.id.select_profile_title;
      AppCompatTextView selectProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectProfileTitle == null) {
        break missingId;
      }

      // The cast requires the tree's root to be a ConstraintLayout; any other root type fails here
      // with ClassCastException even when every id was found.
      return new ProfileLibPopuoWindowSelectProfileBinding((ConstraintLayout) rootView, divider,
          scroll, selectProfileActionButtonsWrapper, selectProfileCancel, selectProfileContinue,
          selectProfileRecycler, selectProfileTitle);
    }
    // getResourceName gives the "package:type/entry" form, such as
    // "co.evmetec.profilelibrary:id/scroll", which is clearer in a crash report than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
