/*
 * Opens each screen of this flow by replacing whatever occupies R.id.main_content_fragment in the
 * given FragmentManager with a fresh fragment instance. Every method uses the same open transition
 * and pushes the change on the back stack under its own name. Back therefore reverses one screen
 * at a time, and repeated calls stack repeated entries. The shown callers pass their parent
 * manager, so all screens share one container.
 */
package co.evmetec.sdk.fragment.rp;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.evmetec.sdk.R;

public class RpFragmentNavigator {

    /**
     * Held only for the navigator's short life; the shown callers create a new navigator for each
     * navigation.
     */
    private final FragmentManager fragmentManager;

    public RpFragmentNavigator(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    public void showCheckout() {
        // commit schedules the transaction on the main thread instead of running it at once, and
        // it has to happen before the host saves its state.
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RPCreditChargeCheckoutFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("checkout")
                .commit();
    }

    public void showCheckoutWithCash() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RPCashChargeCheckoutFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("checkoutWithCash")
                .commit();
    }

    public void showCheckoutWithCreditCard() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RPCreditCardChargeFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("checkoutWithCreditCard")
                .commit();
    }

    public void showContractCheckout() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RpContractCheckoutFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("rpContractCheckout")
                .commit();
    }

    public void showContracts() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RpContractsFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("rpContracts")
                .commit();
    }

    public void showEnterAmount() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RpEnterAmountFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("enterAmount")
                .commit();

    }

    public void showChargeDone() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RPChargeDoneFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("rpChargeDone")
                .commit();
    }

    public void showChargeFailed() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RpChargeFailedFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("rpChargeFailed")
                .commit();
    }

    /**
     * Each screen has its own back stack name, which lets a caller pop back to a specific screen
     * by name.
     */
    public void showContractTypes() {
        getFragmentManager().beginTransaction().replace(R.id.main_content_fragment, RpContractTypesFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("rpContractsTypes")
                .commit();
    }
}
