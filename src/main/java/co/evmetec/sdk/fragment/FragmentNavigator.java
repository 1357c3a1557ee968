package co.evmetec.sdk.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.evmetec.sdk.R;

/**
 * This class can be used to navigate between fragment based on flow
 */
public class FragmentNavigator {

    private FragmentManager fragmentManager;

    public FragmentNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private FragmentManager getFragmentManager() {
        return fragmentManager;
    }


    /**
     * additional items, after selecting items and paying
     */
    public void showAdditionalItemsSaleDone() {
        // The back-stack name lets Back return to the screen that was replaced. commit() runs
        // later and throws IllegalStateException if the host state has already been saved.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_fragment, ChargeDoneFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("additionalItemsSaleDone")
                .commit();
    }

    /**
     * additional items, after selecting items and pay
     */
    public void showAdditionalItemsSaleFailed() {

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_fragment, SaleFailedFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("additionalItemsSaleFailed")
                .commit();
    }

    /**
     * additional items, after selecting items and paying
     */
    public void showCheckoutWithCreditCard() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_fragment, AdditionItemCreditCardFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("checkoutWithCreditCard")
                .commit();

    }

    /**
     * go back to the main screen (fragment AdditionalItemsFragment)
     */
    public void showPaymentDone() {
        // This is not added to the back stack, so Back cannot undo this replace.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_fragment, AdditionalItemsFragment.newInstance())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

}
