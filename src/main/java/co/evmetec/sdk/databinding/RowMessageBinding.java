/*
 * Binds a MaterialCardView row to an action text, a ConstraintLayout container and a title. It can
 * also create the view: inflate loads R.layout.horksdk_row_message, optionally adds it to a
 * parent, then passes it to bind. bind checks the three children and casts the root.
 */
package co.evmetec.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;

import com.google.android.material.card.MaterialCardView;

public final class RowMessageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView action;

  @NonNull
  public final ConstraintLayout cardContentPreOrdersContainer;

  @NonNull
  public final AppCompatTextView title;

  private RowMessageBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatTextView action,
      @NonNull ConstraintLayout cardContentPreOrdersContainer,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.action = action;
    this.cardContentPreOrdersContainer = cardContentPreOrdersContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without attaching the view. Attaching is done explicitly below. If parent is null, the root
    // gets no layout params derived from a parent.
    View root = inflater.inflate(R.layout.horksdk_row_message, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true. With a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attach and searches only below root, so attaching or not makes no
    // difference to the result.
    return bind(root);
  }

  @NonNull
  public static RowMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action;
      AppCompatTextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.card_content_pre_orders_container;
      ConstraintLayout cardContentPreOrdersContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContentPreOrdersContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RowMessageBinding((MaterialCardView) rootView, action,
          cardContentPreOrdersContainer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
