/*
 * Wraps a FragmentManager and switches the fine-payment screens inside the main_content_fragment
 * container, or shows the result dialogs on the same manager. Each screen change is a single
 * replace transaction that is committed right away. The payment, details and status screens push
 * back-stack entries ("details" for the two payment screens, "select" for details and status), so
 * back returns to the previous screen.
 */
package co.evmetec.sdk.fragment;

import androidx.fragment.app.FragmentManager;

import co.evmetec.sdk.R;

public class PaymentNavigator {

    private final FragmentManager fragmentManager;

    public PaymentNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Both payment screens use the tag "payment", so either one can be found by the same tag.
     */
    public void showPayment() {
        getFragmentManager().beginTransaction()
                .addToBackStack("details")
                .replace(R.id.main_content_fragment,new FinePaymentCashFragment(),"payment").commit();
    }

    public void showPaymentAlt() {
        getFragmentManager().beginTransaction()
                .addToBackStack("details")
                .replace(R.id.main_content_fragment,new FinePaymentCreditCardFragment(),"payment").commit();
    }

    public void showFinePayment() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new FinePaymentDetailsFragment(),"details")
                .addToBackStack("select").commit();
    }

    public void showFineStatus() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new FinePaymentNoActionFragment(),"details")
                .addToBackStack("select").commit();
    }

    /**
     * Not added to the back stack, so back cannot undo this replacement.
     */
    public void showMainContent() {


        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new FinePaymentSearchFragment())
                .commit();
    }

    public void showDoneDialog() {
        new FinePaymentDoneDialog().show(getFragmentManager(), "done");
    }

    public void showFailDialog() {
        new FinePaymentFailDialog2().show(getFragmentManager(), "fail");
    }

}
