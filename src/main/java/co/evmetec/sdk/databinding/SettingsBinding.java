/*
 * Binds a settings layout rooted at a LinearLayoutCompat and exposes twenty children that mix
 * switches, text fields, a spinner and action rows. Three of them, action_additional_items,
 * settings_action and test_print_container, are wrapped in nested bindings by passing the found
 * view to that class's bind method. bind stops at the first missing id and throws with its
 * resource name. Otherwise every field is filled once and never changes.
 */
package co.evmetec.sdk.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.evmetec.sdk.R;
import co.evmetec.sdk.views.POSEditText;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * This field is a nested binding built from the action_additional_items view, not the view
   * itself.
   */
  @NonNull
  public final EmptyLinearBinding actionAdditionalItems;

  @NonNull
  public final LinearLayoutCompat actionFinePayment;

  @NonNull
  public final LinearLayoutCompat actionFineSummary;

  @NonNull
  public final LinearLayoutCompat actionPurchaseHistory;

  /**
   * The switch and its container are looked up under separate ids, and both are required.
   */
  @NonNull
  public final SwitchMaterial barCodeSwitch;

  @NonNull
  public final LinearLayoutCompat barCodeSwitchContainer;

  @NonNull
  public final SwitchMaterial cashCodeSwitch;

  @NonNull
  public final SwitchMaterial emvSwitch;

  @NonNull
  public final LinearLayoutCompat emvSwitchContainer;

  @NonNull
  public final AppCompatSpinner languageSpinner;

  @NonNull
  public final POSEditText posName;

  @NonNull
  public final SwitchMaterial profilesSwitch;

  /**
   * Nested binding built by SimpleLinearBinding.bind from the settings_action view.
   */
  @NonNull
  public final SimpleLinearBinding settingsAction;

  @NonNull
  public final LinearLayoutCompat sideLanguage;

  @NonNull
  public final AppCompatTextView sidePhoneNumber;

  @NonNull
  public final AppCompatTextView sideStoredValue;

  @NonNull
  public final SwitchMaterial studentRenewSwitch;

  /**
   * Nested binding built by PlainLinearBinding.bind from the test_print_container view.
   */
  @NonNull
  public final PlainLinearBinding testPrintContainer;

  /**
   * This is a plain EditText, unlike posName, which is declared as POSEditText.
   */
  @NonNull
  public final EditText updateUrl;

  @NonNull
  public final AppCompatTextView version;

  /**
   * The parameter order must match the argument list at the end of bind. The three nested bindings
   * go where their views were found.
   */
  private SettingsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EmptyLinearBinding actionAdditionalItems,
      @NonNull LinearLayoutCompat actionFinePayment,
      @NonNull LinearLayoutCompat actionFineSummary,
      @NonNull LinearLayoutCompat actionPurchaseHistory, @NonNull SwitchMaterial barCodeSwitch,
      @NonNull LinearLayoutCompat barCodeSwitchContainer,
      @NonNull SwitchMaterial cashCodeSwitch, @NonNull SwitchMaterial emvSwitch,
      @NonNull LinearLayoutCompat emvSwitchContainer,
      @NonNull AppCompatSpinner languageSpinner, @NonNull POSEditText posName,
      @NonNull SwitchMaterial profilesSwitch, @NonNull SimpleLinearBinding settingsAction,
      @NonNull LinearLayoutCompat sideLanguage, @NonNull AppCompatTextView sidePhoneNumber,
      @NonNull AppCompatTextView sideStoredValue, @NonNull SwitchMaterial studentRenewSwitch,
      @NonNull PlainLinearBinding testPrintContainer, @NonNull EditText updateUrl,
      @NonNull AppCompatTextView version) {
    this.rootView = rootView;
    this.actionAdditionalItems = actionAdditionalItems;
    this.actionFinePayment = actionFinePayment;
    this.actionFineSummary = actionFineSummary;
    this.actionPurchaseHistory = actionPurchaseHistory;
    this.barCodeSwitch = barCodeSwitch;
    this.barCodeSwitchContainer = barCodeSwitchContainer;
    this.cashCodeSwitch = cashCodeSwitch;
    this.emvSwitch = emvSwitch;
    this.emvSwitchContainer = emvSwitchContainer;
    this.languageSpinner = languageSpinner;
    this.posName = posName;
    this.profilesSwitch = profilesSwitch;
    this.settingsAction = settingsAction;
    this.sideLanguage = sideLanguage;
    this.sidePhoneNumber = sidePhoneNumber;
    this.sideStoredValue = sideStoredValue;
    this.studentRenewSwitch = studentRenewSwitch;
    this.testPrintContainer = testPrintContainer;
    this.updateUrl = updateUrl;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a missing action_additional_items is reported ahead of any other absent
      // id.
      id = R.id.action_additional_items;
      // Typed as View because EmptyLinearBinding.bind takes the raw view and builds its own
      // binding.
      View actionAdditionalItems = ViewBindings.findChildViewById(rootView, id);
      if (actionAdditionalItems == null) {
        break missingId;
      }
      // If this nested bind throws, the exception leaves this method directly and the later
      // lookups are skipped.
      EmptyLinearBinding bindingActionAdditionalItems = EmptyLinearBinding.bind(actionAdditionalItems);

      id = R.id.action_fine_payment;
      LinearLayoutCompat actionFinePayment = ViewBindings.findChildViewById(rootView, id);
      if (actionFinePayment == null) {
        break missingId;
      }

      id = R.id.action_fine_summary;
      LinearLayoutCompat actionFineSummary = ViewBindings.findChildViewById(rootView, id);
      if (actionFineSummary == null) {
        break missingId;
      }

      id = R.id.action_purchase_history;
      LinearLayoutCompat actionPurchaseHistory = ViewBindings.findChildViewById(rootView, id);
      if (actionPurchaseHistory == null) {
        break missingId;
      }

      // The ids here mix naming styles. Each R.id constant is generated from the layout's id name,
      // so a rename in the layout must match exactly.
      id = R.id.barCodeSwitch;
      SwitchMaterial barCodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (barCodeSwitch == null) {
        break missingId;
      }

      id = R.id.barCodeSwitchContainer;
      LinearLayoutCompat barCodeSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (barCodeSwitchContainer == null) {
        break missingId;
      }

      id = R.id.cashCodeSwitch;
      SwitchMaterial cashCodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cashCodeSwitch == null) {
        break missingId;
      }

      id = R.id.emvSwitch;
      SwitchMaterial emvSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emvSwitch == null) {
        break missingId;
      }

      id = R.id.emvSwitchContainer;
      LinearLayoutCompat emvSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (emvSwitchContainer == null) {
        break missingId;
      }

      id = R.id.language_spinner;
      AppCompatSpinner languageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languageSpinner == null) {
        break missingId;
      }

      id = R.id.pos_name;
      POSEditText posName = ViewBindings.findChildViewById(rootView, id);
      if (posName == null) {
        break missingId;
      }

      id = R.id.profilesSwitch;
      SwitchMaterial profilesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (profilesSwitch == null) {
        break missingId;
      }

      id = R.id.settings_action;
      View settingsAction = ViewBindings.findChildViewById(rootView, id);
      if (settingsAction == null) {
        break missingId;
      }
      // Same nested pattern as action_additional_items: an exception from this bind ends the
      // method before side_language is looked up.
      SimpleLinearBinding bindingSettingsAction = SimpleLinearBinding.bind(settingsAction);

      id = R.id.side_language;
      LinearLayoutCompat sideLanguage = ViewBindings.findChildViewById(rootView, id);
      if (sideLanguage == null) {
        break missingId;
      }

      id = R.id.side_phone_number;
      AppCompatTextView sidePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (sidePhoneNumber == null) {
        break missingId;
      }

      id = R.id.side_stored_value;
      AppCompatTextView sideStoredValue = ViewBindings.findChildViewById(rootView, id);
      if (sideStoredValue == null) {
        break missingId;
      }

      id = R.id.studentRenewSwitch;
      SwitchMaterial studentRenewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (studentRenewSwitch == null) {
        break missingId;
      }

      id = R.id.test_print_container;
      View testPrintContainer = ViewBindings.findChildViewById(rootView, id);
      if (testPrintContainer == null) {
        break missingId;
      }
      // Last nested binding; only update_url and version remain to be checked after it.
      PlainLinearBinding bindingTestPrintContainer = PlainLinearBinding.bind(testPrintContainer);

      id = R.id.update_url;
      // If a view under update_url is not an EditText, it fails with ClassCastException at this
      // assignment, before the null check.
      EditText updateUrl = ViewBindings.findChildViewById(rootView, id);
      if (updateUrl == null) {
        break missingId;
      }

      id = R.id.version;
      AppCompatTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Every lookup above has succeeded, and only now is the root cast to LinearLayoutCompat.
      return new SettingsBinding((LinearLayoutCompat) rootView, bindingActionAdditionalItems,
          actionFinePayment, actionFineSummary, actionPurchaseHistory, barCodeSwitch,
          barCodeSwitchContainer, cashCodeSwitch, emvSwitch, emvSwitchContainer, languageSpinner,
          posName, profilesSwitch, bindingSettingsAction, sideLanguage, sidePhoneNumber,
          sideStoredValue, studentRenewSwitch, bindingTestPrintContainer, updateUrl, version);
    }
    // id holds the constant whose lookup returned null. For example, if only version is missing,
    // all nineteen earlier lookups pass and the message names version.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
