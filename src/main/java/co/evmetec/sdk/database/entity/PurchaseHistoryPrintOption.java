/*
 * Print choice for purchase history, made either from a title and type or from a title and a date
 * range, and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: title, type, then each nullable date.
 */
package co.evmetec.sdk.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseHistoryPrintOption implements Parcelable {

    public String title;
    public String type;
    public Long fromDate;
    public Long toDate;

    public PurchaseHistoryPrintOption(String title, String type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Fixes the type to "custom_date_sum" for a date-range option.
     */
    public PurchaseHistoryPrintOption(String title, Long fromDate, Long toDate) {
        this.type = "custom_date_sum";
        this.title = title;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    protected PurchaseHistoryPrintOption(Parcel in) {
        title = in.readString();
        type = in.readString();
        // Reads the presence byte written by writeToParcel; 0 means no long follows, so nothing
        // more is read for that date.
        if (in.readByte() == 0) {
            fromDate = null;
        } else {
            fromDate = in.readLong();
        }
        if (in.readByte() == 0) {
            toDate = null;
        } else {
            toDate = in.readLong();
        }
    }

    public static final Creator<PurchaseHistoryPrintOption> CREATOR = new Creator<PurchaseHistoryPrintOption>() {
        @Override
        public PurchaseHistoryPrintOption createFromParcel(Parcel in) {
            return new PurchaseHistoryPrintOption(in);
        }

        @Override
        public PurchaseHistoryPrintOption[] newArray(int size) {
            return new PurchaseHistoryPrintOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        // Nullable dates are written as a flag byte and then the long only when present; fromDate
        // null with toDate 5000 writes 0, 1, 5000.
        if (fromDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(fromDate);
        }
        if (toDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(toDate);
        }
    }
}
