/*
 * Lists coupons as checkbox rows for choosing a payment method, with an optional extra last row
 * for paying by credit card. The row count, getItem and selectCoupon all rely on that extra row
 * sitting at index coupons.size(), where getItem returns null and getView shows the credit card
 * label. Selection state lives in checkedStates, keyed by row position; selectCoupon rewrites it
 * and triggers a redraw, and getView reads it back to set each checkbox.
 */
package co.evmetec.sdk.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.models.CouponV1;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CouponAdapter extends BaseAdapter {

    private ArrayList<CouponV1> coupons;
    private boolean hasCreditOption;
    /**
     * Maps row position to a checked flag; a position that was never put reads as false, so all
     * rows start unchecked.
     */
    private SparseBooleanArray checkedStates;
    /**
     * Compared directly with couponValue, so it is in the same units.
     */
    private int minValue;

    public CouponAdapter(ArrayList<CouponV1> coupons, int minValue, boolean hasCreditOption) {
        this.coupons = coupons;
        this.hasCreditOption = hasCreditOption;

        checkedStates = new SparseBooleanArray();

        this.minValue = minValue;
    }

    public static class ViewHolder {
        public View rowView;
        public TextView titleView;
        public CheckBox checkBox;

        public ViewHolder(View rowView) {
            this.rowView = rowView;
            this.titleView = rowView.findViewById(R.id.title);
            this.checkBox = rowView.findViewById(R.id.ticket_check_box);
        }
    }

    private String formatCouponValue(CouponV1 coupon) {
        if (coupon == null) {
            return null;
        }

        // Divides the stored value by 100 and formats it as currency for the Hebrew/Israel locale,
        // so a couponValue of 2550 prints as 25.50 with that locale's currency symbol.
        NumberFormat fmt = NumberFormat.getCurrencyInstance(new Locale("iw", "il"));

        return fmt.format(((float) coupon.couponValue) / 100f);
    }

    @Override
    public int getCount() {
        if (hasCreditOption) {
            return coupons.size() + 1;
        } else {
            return coupons.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the end of the coupon list yields null; with the credit option
        // on, only the credit card row falls there.
        if (position+1 > coupons.size()) {
            return null;
        } else {
            return coupons.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.rk_row_chose_payment_method, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponV1 coupon = (CouponV1) getItem(position);
        if (coupon != null) {
            holder.titleView.setText(coupon.couponInstituteName + " " + formatCouponValue(coupon));
        } else {
            holder.titleView.setText(R.string.rk_pay_with_credit_card);
        }

        // Sets both states because rows are recycled, and a reused checkbox would otherwise keep
        // the previous row's state.
        if (checkedStates.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    public void selectCoupon(int position) {
        // Sets every stored flag to false rather than removing keys, so that only the newly chosen
        // row ends up checked.
        for (int i=0; i<checkedStates.size(); i++) {
            checkedStates.put(checkedStates.keyAt(i), false);
        }

        checkedStates.put(position, true);

        // Example: with three coupons, the credit option on and minValue 1000, selecting position
        // 1 that holds a coupon worth 500 checks rows 1 and 3. Selecting position 3 skips this
        // block because it is not below coupons.size().
        if (position < coupons.size() && hasCreditOption) {
            // A coupon below the minimum value also checks the credit card row
            CouponV1 coupon = coupons.get(position);
            if (coupon.couponValue < minValue)
                checkedStates.put(getCount()-1,  true);
        }

        notifyDataSetChanged();
    }
}
