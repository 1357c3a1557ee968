/*
 * Navigates between screens by swapping fragments through one FragmentManager. Each method
 * replaces whatever is in R.id.main_content_fragment with a freshly made fragment, uses the open
 * transition, and pushes the transaction onto the back stack, so Back returns to the previous
 * screen. Methods differ only in the fragment built, the optional tag, the back stack name (null,
 * unique, or shared with other methods), and whether they use commit or commitAllowingStateLoss.
 * Commits run asynchronously, and because each call builds a new fragment, calling the same method
 * twice adds two back stack entries.
 */
package co.evmetec.sdk.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.evmetec.sdk.R;
import co.evmetec.sdk.fragment.write.CardWriteContainerFragment;
import co.evmetec.sdk.fragment.write.PredefinedWriteFragment;
import co.evmetec.sdk.fragment.write.UnlockOrConvertStoredValueFragment;
import co.evmetec.sdk.repo.CardContractDisplay;

public class ScreenNavigator  {

    /**
     * Supplied by the caller. Whether it is an activity's or a fragment's child manager decides
     * which main_content_fragment container is used.
     */
    private FragmentManager fragmentManager;

    public ScreenNavigator(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    private FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * commitAllowingStateLoss lets the transaction run even after the host has saved its state, at
     * the risk of the change being lost on restore; a plain commit would throw
     * IllegalStateException in that case.
     */
    public void showStudentWithIdOnly() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new StudentRenewalWithIdFragment(), "studentWithIdOnly")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        return;
    }

    /**
     * A plain commit throws if the host's state is already saved; this entry has no name and no
     * tag.
     */
    public void showPaymentScreen() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new TwoFactorAuthSmsFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    /**
     * The named entry lets a later popBackStack("WarCompensation", ...) unwind to this screen.
     */
    public void showWarCompensation() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new WarCompensationFragment(), "warCompensation")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("WarCompensation")
                .commit();
        return;
    }

    public void goBack() {
        // popBackStack(null, 0) removes only the top entry, asynchronously; on an empty back stack
        // it does nothing.
        getFragmentManager().popBackStack(null, 0);
        return;
    }

    /**
     * The tag "contractDetails" is also used by showContractDetailsByDate,
     * showContractDetailsWithFlag and showContractDetailsById, so findFragmentByTag finds
     * whichever of them is current. The back stack name "backStackContractAreas" is shared with
     * showContractAreas, showContractDetailsWithFlag and showContractDetailsById.
     */
    public void showContractDetails(int ContractCode) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CheckoutFragment.newInstance(ContractCode), "contractDetails")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("backStackContractAreas")
                .commit();
        return;
    }

    /**
     * The tag is spelled "contractExraInfo" and must be looked up exactly so. The back stack name
     * "cashFragment" is shared with showCardWriteWithAmount and showCardWriteAmount.
     */
    public void showContractExtraInfo(int ContractCode) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractExtraInfoFragment.newInstance(ContractCode), "contractExraInfo")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cashFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * The id goes to PredefinedMapFragment, which loads a map and title only when it is greater
     * than zero.
     */
    public void showContractAreas(int id) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, PredefinedMapFragment.newInstance(id), "Areas")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("backStackContractAreas")
                .commit();
        return;
    }

    /**
     * An unnamed, untagged entry, so it can be reached only by popping in order.
     */
    public void showCardScreen() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, RefundCashOrCreditFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    public void showCardDetailsScreen() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CreditCardFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    /**
     * The tag and back stack name are both unique to this method.
     */
    public void showTopupNotPossible() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new CancelTopupNotPossibleFragment(), "topupNotPossible")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelNotPossible")
                .commit();
        return;
    }

    /**
     * The tag "cancelContract" is also used by showCancelContractDisplay; its back stack name
     * "CancelTopUp" is not.
     */
    public void showCancelContract() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new CancelTopupFragment(), "cancelContract")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelTopUp")
                .commit();
        return;
    }

    /**
     * The tag "canelTopupDone" is shared by this method, showCancelTopUpDoneAlt and
     * showCancelTopUpSvDone. The first two also share the back stack name "CancelTopUpDone" and
     * differ only in the fragment built.
     */
    public void showCancelTopUpDone() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new ContractFinishCreditFragment(), "canelTopupDone")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelTopUpDone")
                .commit();
        return;
    }

    public void showCancelTopUpDoneAlt() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new ContractFinishCashFragment(), "canelTopupDone")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelTopUpDone")
                .commit();
        return;
    }

    /**
     * Same tag as the other two cancel-done screens, but it uses its own back stack name.
     */
    public void showCancelTopUpSvDone() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new CancelTopupFragment2(), "canelTopupDone")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelTopUpSVCancelDone")
                .commit();
        return;
    }

    /**
     * Uses commitAllowingStateLoss, so it also runs after the host's state has been saved.
     */
    public void showCardRenewal() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CardRenewalFragment.newInstance(), "cardRenewalContainerFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CardRenewalContainer")
                .commitAllowingStateLoss();
        return;
    }

    public void showContractDetailsByDate() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractDetailsFragment.newInstance(), "contractDetails")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractDetails")
                .commit();
        return;
    }

    /**
     * Plain commit; the name it pushes is also used by showContractStoreContractsAlt.
     */
    public void showGroupContracts() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractStoreContractsFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractStoreContracts")
                .commit();
        return;
    }

    public void showSubGroups() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractStoreFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractStoreGroupedContracts")
                .commit();
        return;
    }

    public void showContractsSearch() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractStoreMainFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractsSearch")
                .commit();
        return;
    }

    /**
     * Reuses the back stack name "ContractStoreContracts" from showGroupContracts, so a
     * pop by that name can land on either screen.
     */
    public void showContractStoreContractsAlt() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new ContractStoreWarCompensationFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractStoreContracts")
                .commit();
        return;
    }

    public void showContractsStore() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractValuesFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("ContractsStore")
                .commit();
        return;
    }

    public void showCoupons() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new CouponsFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("Coupons")
                .commit();
        return;
    }

    /**
     * The tag "cardWriteFragment" is shared with showWriteToCard, showCardWriteStep,
     * showCardWriteWithAmount, showCardWriteWithData and showCardWriteAmount, so a lookup by that
     * tag returns whichever of them is current. This one pushes an unnamed entry.
     */
    public void showCardWrite() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractDeleteFragment.newInstance(), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    /**
     * Named "prePaid" and tagged "preOrderFragment"; committed allowing state loss.
     */
    public void showPreOrder() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, PrePaidFragment.newInstance(), "preOrderFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("prePaid")
                .commitAllowingStateLoss();
        return;
    }

    public void showNewScreen() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new PreProfileFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    public void showWriteToCard() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new PredefinedWriteFragment(), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("backStackWriteToCard")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * The back stack name "cardWriteFragment" is also used by showCardWriteWithData and
     * showStudentRenewal, so a pop by that name can land on any of the three.
     */
    public void showCardWriteStep() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CardWriteContainerFragment.newInstance(), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cardWriteFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * No tag; the entry is named "storedValueUnlock" and committed allowing state loss.
     */
    public void showStoredValueUnlock() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new UnlockOrConvertStoredValueFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("storedValueUnlock")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * A tagged but unnamed entry, committed allowing state loss.
     */
    public void showStudentWithIdCheck() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new StudentRenewalFragment(), "studentWithIdCheck")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        return;
    }

    public void showContractDetailsWithFlag(int ContractCode, boolean warCompensation, int webUrl) {
        // The flag is put into the arguments Bundle that newInstance set, before the transaction
        // exists, so the fragment reads it with the rest of its arguments. This relies on that
        // factory setting a Bundle; a null from getArguments would throw here.
        Fragment fragment = CheckoutFragment.newInstance(ContractCode, webUrl);
        fragment.getArguments().putBoolean("WarCompensation", warCompensation);
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, fragment, "contractDetails")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("backStackContractAreas")
                .commit();
        return;
    }

    /**
     * The tag and back stack name are the same string, "applyForProfileAge75".
     */
    public void showProfileAge75() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, RenewalProfileFragment.newInstance(), "applyForProfileAge75")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("applyForProfileAge75")
                .commit();
        return;
    }

    public void showAcademySelection() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, AcademySelectionFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    /**
     * Whatever the method name says, the screen shown is CashRefundFragment, in an unnamed,
     * untagged entry.
     */
    public void showVersionScreen() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CashRefundFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
        return;
    }

    /**
     * flexPrice is a boxed Integer, so null is passed through unchanged.
     */
    public void showCardWriteWithAmount(int contractId, long startTime, int couponInstituteCode, Integer flexPrice) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractDetailsCashFragment.newInstance(contractId, startTime, couponInstituteCode, flexPrice), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cashFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * The four values go straight to CardWriteContainerFragment.createWithArgs; the tag and back
     * stack name match showCardWriteStep.
     */
    public void showCardWriteWithData(String preOrderId, int contractId, String contractName, String contractType) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CardWriteContainerFragment.createWithArgs(preOrderId, contractId, contractName, contractType), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cardWriteFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * Pushes under the back stack name "cardWriteFragment" although its tag is "studentRenewal",
     * so a pop by that name may stop here.
     */
    public void showStudentRenewal(String id) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, StudentRenewalFragment2.newInstance(id), "studentRenewal")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cardWriteFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * All four values are passed to NativeCameraFragment.newInstance; the entry is unnamed and
     * untagged and is committed allowing state loss.
     */
    public void showNewContractScreen(String ref, String name, String arName, boolean warCompensation) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, NativeCameraFragment.newInstance(ref, name, arName, warCompensation))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        return;
    }

    /**
     * Uses the newInstance2 factory with only the contract id; the tag and back stack name match
     * the other contract detail screens.
     */
    public void showContractDetailsById(int contractId) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CheckoutFragment.newInstance2(contractId), "contractDetails")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("backStackContractAreas")
                .commit();
        return;
    }

    /**
     * Builds through newWarCompensationInstance with a reference and start date, under the shared
     * card-write tag and the "cashFragment" back stack name.
     */
    public void showCardWriteAmount(int ref, long init_date) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, ContractDetailsCashFragment.newWarCompensationInstance(ref, init_date), "cardWriteFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cashFragment")
                .commitAllowingStateLoss();
        return;
    }

    /**
     * The CardContractDisplay object is handed to the factory as given. The tag "cancelContract"
     * is shared with showCancelContract, but the back stack name "CancelContract" is its own.
     */
    public void showCancelContractDisplay(CardContractDisplay cardContractDisplay) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, CancelContractFragment.newInstance(cardContractDisplay), "cancelContract")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("CancelContract")
                .commit();
        return;
    }
}
