/*
 * Holds typed references to the views of the profile_lib_fragment_submit_request_attachments
 * layout, so callers need no id lookups of their own. Callers either inflate the layout through
 * one of the two inflate methods, which end in bind, or pass an already inflated root straight to
 * bind. bind finds each of the nine child views by id in a fixed order and builds the object only
 * once all of them are found. The root must be a ConstraintLayout, and the references are fixed at
 * construction.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ProfileLibFragmentSubmitRequestAttachmentsBinding implements ViewBinding {
  /**
   * Root of the inflated layout; it is private and reached only through getRoot, which returns it
   * typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar addDocProgress;

  @NonNull
  public final MaterialButton continueWrapper;

  @NonNull
  public final AppCompatTextView docTitle;

  @NonNull
  public final RecyclerView docsRecycler;

  @NonNull
  public final MaterialCardView typeCard;

  @NonNull
  public final ImageView typeCardColor;

  @NonNull
  public final AppCompatTextView typeDetails;

  @NonNull
  public final AppCompatTextView typeName;

  @NonNull
  public final AppCompatTextView typeNameTitle;

  private ProfileLibFragmentSubmitRequestAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar addDocProgress, @NonNull MaterialButton continueWrapper,
      @NonNull AppCompatTextView docTitle, @NonNull RecyclerView docsRecycler,
      @NonNull MaterialCardView typeCard, @NonNull ImageView typeCardColor,
      @NonNull AppCompatTextView typeDetails, @NonNull AppCompatTextView typeName,
      @NonNull AppCompatTextView typeNameTitle) {
    this.rootView = rootView;
    this.addDocProgress = addDocProgress;
    this.continueWrapper = continueWrapper;
    this.docTitle = docTitle;
    this.docsRecycler = docsRecycler;
    this.typeCard = typeCard;
    this.typeCardColor = typeCardColor;
    this.typeDetails = typeDetails;
    this.typeName = typeName;
    this.typeNameTitle = typeNameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestAttachmentsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the inflated root gets no layout params from a parent and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestAttachmentsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent fixed at false, so the parent only supplies layout params and
    // the attaching is done separately below. Passing true with a null parent fails at
    // parent.addView with a NullPointerException.
    View root = inflater.inflate(R.layout.profile_lib_fragment_submit_request_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibFragmentSubmitRequestAttachmentsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each lookup first stores its id in id, so a break leaves id holding the id that was not
    // found. The checks run in the order shown: if both doc_title and type_name are absent, the
    // error names doc_title.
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

      id = R.id.doc_title;
      AppCompatTextView docTitle = ViewBindings.findChildViewById(rootView, id);
      if (docTitle == null) {
        break missingId;
      }

      id = R.id.docs_recycler;
      RecyclerView docsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (docsRecycler == null) {
        break missingId;
      }

      id = R.id.type_card;
      MaterialCardView typeCard = ViewBindings.findChildViewById(rootView, id);
      if (typeCard == null) {
        break missingId;
      }

      id = R.id.type_card_color;
      ImageView typeCardColor = ViewBindings.findChildViewById(rootView, id);
      if (typeCardColor == null) {
        break missingId;
      }

      id = R.id.type_details;
      AppCompatTextView typeDetails = ViewBindings.findChildViewById(rootView, id);
      if (typeDetails == null) {
        break missingId;
      }

      id = R.id.type_name;
      AppCompatTextView typeName = ViewBindings.findChildViewById(rootView, id);
      if (typeName == null) {
        break missingId;
      }

      id = R.id.type_name_title;
      AppCompatTextView typeNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeNameTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ProfileLibFragmentSubmitRequestAttachmentsBinding((ConstraintLayout) rootView,
          addDocProgress, continueWrapper, docTitle, docsRecycler, typeCard, typeCardColor,
          typeDetails, typeName, typeNameTitle);
    }
    // Turns the numeric id into its resource name, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
