/*
 * Binds a LinearLayoutCompat-rooted layout that holds an ExpandableListView, a shadow View, an
 * HOProgressAnimationViewWhiteBackground and a header whose own children are bound through
 * PlanCardBinding. bind checks ids in order and throws a NullPointerException naming the first
 * missing one. The header is turned into a nested binding as soon as it is found.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.HOProgressAnimationViewWhiteBackground;
import co.evmetec.sdk.R;

public final class ContractsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ExpandableListView contractsList;

  /**
   * A nested binding rather than a view: callers reach the header's children as header.planTitle
   * and header.ticketIcon, and the card itself through header.getRoot().
   */
  @NonNull
  public final PlanCardBinding header;

  @NonNull
  public final View listShadow;

  @NonNull
  public final HOProgressAnimationViewWhiteBackground progress;

  private ContractsListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ExpandableListView contractsList, @NonNull PlanCardBinding header,
      @NonNull View listShadow, @NonNull HOProgressAnimationViewWhiteBackground progress) {
    this.rootView = rootView;
    this.contractsList = contractsList;
    this.header = header;
    this.listShadow = listShadow;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ContractsListBinding bind(@NonNull View rootView) {
    // A missing required child breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.contracts_list;
      ExpandableListView contractsList = ViewBindings.findChildViewById(rootView, id);
      if (contractsList == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // This nested bind casts header to MaterialCardView and checks plan_title and ticket_icon.
      // If either is absent, it throws its own exception naming that id before list_shadow or
      // progress are looked up.
      PlanCardBinding binding_header = PlanCardBinding.bind(header);

      id = R.id.list_shadow;
      View listShadow = ViewBindings.findChildViewById(rootView, id);
      if (listShadow == null) {
        break missingId;
      }

      id = R.id.progress;
      HOProgressAnimationViewWhiteBackground progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new ContractsListBinding((LinearLayoutCompat) rootView, contractsList,
          binding_header, listShadow, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
