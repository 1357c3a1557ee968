/*
 * Binds a ConstraintLayout root to its single delete-account button. bind either returns a binding
 * holding that button or throws NullPointerException naming the missing id.
 */
package co.evmetec.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.button.MaterialButton;

public final class DeleteAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton deleteAccountAction;

  private DeleteAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton deleteAccountAction) {
    this.rootView = rootView;
    this.deleteAccountAction = deleteAccountAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the block has one exit: a null button breaks to the throw with id set
    // to delete_account_action.
    missingId: {
      id = R.id.delete_account_action;
      MaterialButton deleteAccountAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountAction == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException even though
      // the button was found.
      return new DeleteAccountBinding((ConstraintLayout) rootView, deleteAccountAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
