/*
 * Shows an AlertDialog list of coupons built by CouponAdapter from the price, the coupon list and
 * the credit-card flag passed through newInstance's argument bundle. onCreate reads that bundle.
 * onCreateDialog builds the single-choice list and keeps the tapped coupon's code in
 * selectedCouponCode. The positive button hands that code to the parent fragment, which onAttach
 * stores as the listener. Cancel, back or an outside tap dismiss the dialog without calling the
 * listener.
 */
package co.evmetec.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.adapters.CouponAdapter;
import co.evmetec.sdk.network.v1.models.CouponV1;

import java.util.ArrayList;

public class CouponSelectionDialog extends DialogFragment {

    @Nullable
    private CouponSelectionListener listener;

    /**
     * Coupon code reported on confirm. It is -1 when the chosen row has no coupon, and stays 0 on
     * a fresh instance when the adapter has no rows.
     */
    private int selectedCouponCode;
    private ArrayList<CouponV1> coupons;
    private boolean haveCreditCard;
    private int priceCents;

    public CouponSelectionDialog() {
    }

    public interface CouponSelectionListener {
        void onCouponSelected(int couponCode);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment must implement CouponSelectionListener; any other parent makes this
        // cast throw ClassCastException, and a dialog with no parent fragment gets a null
        // listener.
        listener = (CouponSelectionListener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults, so the adapter later gets a null
        // coupon list, a price of zero and false.
        if (getArguments() == null) {
            SdkLog.warn("AskCouponsOrPaymentDF", "onCreate:getArguments() == null");
        } else {
            priceCents = getArguments().getInt("priceCents");
            coupons = getArguments().getParcelableArrayList("coupons");
            haveCreditCard = getArguments().getBoolean("haveCreditCard");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final CouponAdapter adapter = new CouponAdapter(coupons, priceCents, haveCreditCard);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Row 0 is shown checked, so selectedCouponCode starts from row 0 and a tap replaces it.
        if (adapter.getCount() > 0) {
            CouponV1 first = (CouponV1) adapter.getItem(0);
            selectedCouponCode = first != null ? first.couponInstituteCode : -1;
        }
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int i) {
                // Both the adapter and selectedCouponCode are updated, so the checked row and the
                // reported code stay in step.
                adapter.selectCoupon(i);

                CouponV1 cpn = (CouponV1) adapter.getItem(i);
                if (cpn != null) {
                    SdkLog.verbose("AskCouponsOrPaymentDF", cpn.couponInstituteName);
                    selectedCouponCode = cpn.couponInstituteCode;
                } else {
                    selectedCouponCode = -1;
                }
            }
        });
        builder.setNegativeButton(R.string.rk_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss happens automatically
            }
        });
        builder.setPositiveButton("בחר", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends whatever code the last tap, or the row-0 default, left in
                // selectedCouponCode.
                listener.onCouponSelected(selectedCouponCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(@NonNull DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.rk_payment_methods);
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * The keys written here must match the ones onCreate reads. Arguments in the bundle survive
     * fragment re-creation, unlike constructor parameters.
     */
    public static CouponSelectionDialog newInstance(int priceCents, ArrayList<CouponV1> coupons,
                                                    boolean haveCreditCard) {

        Bundle b = new Bundle();
        b.putParcelableArrayList("coupons", coupons);
        b.putBoolean("haveCreditCard", haveCreditCard);
        b.putInt("priceCents", priceCents);
        CouponSelectionDialog fragment = new CouponSelectionDialog();
        fragment.setArguments(b);
        return fragment;
    }
}
