/*
 * Shows a user's coupons in one RecyclerView: code coupons first, then balance coupons, both taken
 * from a MultiCoupons holder. The row count is the sum of both lists. Each code-coupon row asks
 * the CouponClickListener to load its contract asynchronously. When the contract arrives and the
 * holder still shows the same coupon, the row gets the contract's name and the coupon is stored in
 * the row's tag. onClick sends rows tagged with a CodeCoupon to onCodeCouponClicked and every
 * other row to onBalanceClicked. A separate agency list colors each row's agency badge.
 */
package co.evmetec.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.network.v1.AgencyV1;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.repo.MultiCoupons;
import co.evmetec.sdk.ui.hoponui.RoundedTextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder>
        implements View.OnClickListener {

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView valueOrContract;
        TextView institute;
        TextView value;
        RoundedTextView agency;
        /**
         * The coupon this holder currently shows. A late contract callback uses it to detect that
         * the holder was recycled for another row.
         */
        CodeCoupon boundCoupon;

        public CouponViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            this.valueOrContract = rowView.findViewById(R.id.couponValueOrContract);
            this.institute = rowView.findViewById(R.id.couponInstitute);
            this.value = rowView.findViewById(R.id.couponValue);
            this.agency = rowView.findViewById(R.id.agency);
        }
    }

    public interface ContractLoadCallback {
        void onContractLoaded(ContractF contract);
    }

    public interface CouponClickListener {
        void loadContract(int id, ContractLoadCallback callback);

        void onCodeCouponClicked(CodeCoupon coupon);

        void onBalanceClicked();
    }

    private MultiCoupons coupons;
    /**
     * Starts as an empty list, not null, so agency lookups have a list before setAgencies is
     * called.
     */
    ArrayList<AgencyV1> agencies = new ArrayList<>();
    CouponClickListener listener;

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_coupon, parent, false);
        // One shared click listener serves all rows; it chooses the action from the row's tag.
        view.setOnClickListener(this);
        return new CouponViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Either list inside MultiCoupons may be null, and a null list counts as zero.
        if(coupons == null) {
            return 0;
        }
        int count = 0;
        if(coupons.coupons != null) {
            count += coupons.coupons.size();
        }
        if(coupons.codeCoupons != null) {
            count += coupons.codeCoupons.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Example: a code-coupon row whose contract callback has already run carries its
        // CodeCoupon and goes to onCodeCouponClicked. A balance row keeps the null tag from
        // binding and goes to onBalanceClicked.
        if(v.getTag() instanceof CodeCoupon) {
            CodeCoupon coupon = (CodeCoupon)v.getTag();
            if(listener != null) {
                listener.onCodeCouponClicked(coupon);
            }
        } else {
            if(listener != null) {
                listener.onBalanceClicked();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int i) {
        // Clears the previous binding of this recycled holder before anything else is set.
        holder.rowView.setTag(null);
        holder.boundCoupon = null;
        if(coupons == null) {
            return;
        }
        int couponCount = 0;
        if(coupons.codeCoupons != null) {
            couponCount = coupons.codeCoupons.size();
        }

        // Code coupons come first, followed by balance coupons
        if(i < couponCount) {
            CodeCoupon coupon = coupons.codeCoupons.get(i);
            holder.valueOrContract.setText(coupon.couponValueType);
            holder.boundCoupon = coupon;
            holder.rowView.setTag(null);
            // The listener is called here without a null check, so setListener must run before any
            // code coupon is bound.
            listener.loadContract(Integer.valueOf(coupon.contractId), new ContractLoadCallback() {
                @Override
                public void onContractLoaded(ContractF contract) {
                    // The callback may run after the holder was rebound to a different coupon;
                    // this identity check drops that stale result.
                    if (holder.boundCoupon != coupon) {
                        return;
                    }
                    // The tag is set only here. A row therefore acts as a code coupon only after
                    // the contract load reports back, even when the contract is null.
                    holder.rowView.setTag(coupon);
                    if (contract != null) {
                        // Without a contract, the couponValueType set earlier stays as the label.
                        holder.valueOrContract.setText(contract.getPredefinedContract().getName());
                    }
                }
            });
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            if (coupon.contractStartDate != null) {
                holder.value.setText(sdf.format(coupon.contractStartDate));
            }else {
                // Cleared explicitly so a recycled holder does not keep an earlier coupon's date.
                holder.value.setText(null);
            }
            AgencyV1 couponAgency = AgencyV1.getAgencyByID(agencies, Integer.valueOf(coupon.operatorId));
            if(couponAgency != null) {
                holder.agency.setVisibility(View.VISIBLE);
                holder.agency.setText(couponAgency.agencyName);
                holder.agency.setRoundedBackgroundColor(couponAgency.getColor());
            } else {
                // Hidden, not left as it was, so a recycled row never shows another coupon's
                // agency.
                holder.agency.setVisibility(View.GONE);
            }
            holder.institute.setText(coupon.couponInstituteName);
        } else {
            CouponV1 coupon = coupons.coupons.get(i - couponCount);
            holder.valueOrContract.setText(R.string.rk_coupon_label_balance);
            // couponValue is in hundredths: 1250 becomes 12.50, formatted as currency for the
            // iw-il locale.
            holder.value.setText(NumberFormat.getCurrencyInstance(new Locale("iw", "il")).format(coupon.couponValue / 100.0f));
            holder.institute.setText(coupon.couponInstituteName);
            AgencyV1 couponAgency = null;
            // A non-numeric operatorId is logged, and the row is shown without an agency badge.
            try {
                couponAgency = AgencyV1.getAgencyByID(agencies, Integer.valueOf(coupon.operatorId));
            } catch(NumberFormatException e) {
                SdkLog.debug("CouponsAdapter", "Integer.valueOf(coupon.operatorId)", e);
            }
            if(couponAgency != null) {
                holder.agency.setVisibility(View.VISIBLE);
                holder.agency.setText(couponAgency.agencyName);
                holder.agency.setRoundedBackgroundColor(couponAgency.getColor());
            } else {
                holder.agency.setVisibility(View.GONE);
            }
        }

    }

    public void setCoupons(MultiCoupons coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public void setAgencies(ArrayList<AgencyV1> agencies) {
        this.agencies = agencies;
        notifyDataSetChanged();
    }

    public void setListener(CouponClickListener listener) {
        this.listener = listener;
    }
}
