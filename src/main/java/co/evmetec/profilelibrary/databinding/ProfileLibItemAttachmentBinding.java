/*
 * Binds the profile_lib_item_attachment layout, a ConstraintLayout holding a delete button, an
 * icon, a title text and a LinearLayout. The inflate methods create the tree and hand it to bind,
 * which looks up the four children by id. bind builds the binding only when every one of them is
 * present. The public fields are final and set once in the private constructor.
 */
package co.evmetec.profilelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.profilelibrary.R;

public final class ProfileLibItemAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton deleteDoc;

  @NonNull
  public final ImageView docIcon;

  @NonNull
  public final AppCompatTextView docTitle;

  @NonNull
  public final LinearLayout docWrapper;

  private ProfileLibItemAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteDoc, @NonNull ImageView docIcon,
      @NonNull AppCompatTextView docTitle, @NonNull LinearLayout docWrapper) {
    this.rootView = rootView;
    this.deleteDoc = deleteDoc;
    this.docIcon = docIcon;
    this.docTitle = docTitle;
    this.docWrapper = docWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileLibItemAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is created detached; the three-argument overload with a parent
    // supplies the parent's layout params instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileLibItemAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the addView below does the attaching, so attachToParent true
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.profile_lib_item_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileLibItemAttachmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The lookup order decides which id is reported: with doc_icon and doc_wrapper both absent,
    // the break happens at doc_icon and the error names it.
    missingId: {
      id = R.id.delete_doc;
      AppCompatButton deleteDoc = ViewBindings.findChildViewById(rootView, id);
      if (deleteDoc == null) {
        break missingId;
      }

      id = R.id.doc_icon;
      ImageView docIcon = ViewBindings.findChildViewById(rootView, id);
      if (docIcon == null) {
        break missingId;
      }

      id = R.id.doc_title;
      AppCompatTextView docTitle = ViewBindings.findChildViewById(rootView, id);
      if (docTitle == null) {
        break missingId;
      }

      id = R.id.doc_wrapper;
      LinearLayout docWrapper = ViewBindings.findChildViewById(rootView, id);
      if (docWrapper == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ProfileLibItemAttachmentBinding((ConstraintLayout) rootView, deleteDoc, docIcon,
          docTitle, docWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
