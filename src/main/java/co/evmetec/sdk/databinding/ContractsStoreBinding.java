/*
 * Binds a contracts store screen rooted at a RelativeLayout and exposes ten children, including a
 * nested CardContentBinding for the header card. bind walks the ids in a fixed order and stops at
 * the first one missing. The header view is passed to CardContentBinding.bind, so that card's six
 * children must also exist for this bind to succeed. On success the private constructor stores
 * everything in final fields, so callers read the views directly without further lookups.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.RALinearLayout;

public final class ContractsStoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contractsStoreButton;

  /**
   * Nested binding whose root is the header view. That view must be a MaterialCardView, because
   * CardContentBinding.bind casts it.
   */
  @NonNull
  public final CardContentBinding header;

  @NonNull
  public final RALinearLayout invalidContractsRecycler;

  @NonNull
  public final RelativeLayout invalidPlansCardContainer;

  @NonNull
  public final RecyclerView messagesRecycler;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progressBarShowStoreContainer;

  @NonNull
  public final CoordinatorLayout rkCardContentCoordinatorLayout;

  @NonNull
  public final CoordinatorLayout rkCardContentCoordinatorLayout2;

  @NonNull
  public final RALinearLayout validContractsRecycler;

  @NonNull
  public final RelativeLayout validPlansCardContainer;

  /**
   * Argument order matches both the lookup order in bind and the field order; a reordering here
   * must be mirrored in the call at the end of bind.
   */
  private ContractsStoreBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contractsStoreButton, @NonNull CardContentBinding header,
      @NonNull RALinearLayout invalidContractsRecycler,
      @NonNull RelativeLayout invalidPlansCardContainer, @NonNull RecyclerView messagesRecycler,
      @NonNull HOProgressAnimationViewWhiteBackground progressBarShowStoreContainer,
      @NonNull CoordinatorLayout rkCardContentCoordinatorLayout,
      @NonNull CoordinatorLayout rkCardContentCoordinatorLayout2,
      @NonNull RALinearLayout validContractsRecycler,
      @NonNull RelativeLayout validPlansCardContainer) {
    this.rootView = rootView;
    this.contractsStoreButton = contractsStoreButton;
    this.header = header;
    this.invalidContractsRecycler = invalidContractsRecycler;
    this.invalidPlansCardContainer = invalidPlansCardContainer;
    this.messagesRecycler = messagesRecycler;
    this.progressBarShowStoreContainer = progressBarShowStoreContainer;
    this.rkCardContentCoordinatorLayout = rkCardContentCoordinatorLayout;
    this.rkCardContentCoordinatorLayout2 = rkCardContentCoordinatorLayout2;
    this.validContractsRecycler = validContractsRecycler;
    this.validPlansCardContainer = validPlansCardContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContractsStoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This is the first lookup, so if contracts_store_button is absent the error names it even
      // when later ids are missing too.
      id = R.id.contracts_store_button;
      FrameLayout contractsStoreButton = ViewBindings.findChildViewById(rootView, id);
      if (contractsStoreButton == null) {
        break missingId;
      }

      id = R.id.header;
      // Taken as a plain View because the nested bind decides its concrete type.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // A failure inside CardContentBinding.bind, such as a missing cardContentID, throws from
      // there with that inner id and skips the rest of this method.
      CardContentBinding bindingHeader = CardContentBinding.bind(header);

      id = R.id.invalidContractsRecycler;
      RALinearLayout invalidContractsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (invalidContractsRecycler == null) {
        break missingId;
      }

      id = R.id.invalid_plans_card_container;
      RelativeLayout invalidPlansCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (invalidPlansCardContainer == null) {
        break missingId;
      }

      id = R.id.messagesRecycler;
      RecyclerView messagesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecycler == null) {
        break missingId;
      }

      id = R.id.progress_bar_show_store_container;
      HOProgressAnimationViewWhiteBackground progressBarShowStoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarShowStoreContainer == null) {
        break missingId;
      }

      id = R.id.rk_card_content_coordinatorLayout;
      CoordinatorLayout rkCardContentCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (rkCardContentCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.rk_card_content_coordinatorLayout_2;
      CoordinatorLayout rkCardContentCoordinatorLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (rkCardContentCoordinatorLayout2 == null) {
        break missingId;
      }

      id = R.id.validContractsRecycler;
      RALinearLayout validContractsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (validContractsRecycler == null) {
        break missingId;
      }

      id = R.id.valid_plans_card_container;
      RelativeLayout validPlansCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (validPlansCardContainer == null) {
        break missingId;
      }

      // Reached only when all ten lookups and the nested header bind have succeeded. The cast of
      // the root to RelativeLayout is the last step.
      return new ContractsStoreBinding((RelativeLayout) rootView, contractsStoreButton,
          bindingHeader, invalidContractsRecycler, invalidPlansCardContainer, messagesRecycler,
          progressBarShowStoreContainer, rkCardContentCoordinatorLayout,
          rkCardContentCoordinatorLayout2, validContractsRecycler, validPlansCardContainer);
    }
    // Runs only after a break, when id holds the last constant assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
