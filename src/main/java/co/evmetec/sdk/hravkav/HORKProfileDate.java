/*
 * Pairs an int id with a Date and lets the pair travel between Android components as a Parcelable.
 */
package co.evmetec.sdk.hravkav;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Holds a Rav-Kav profile id and its date.
 */
public class HORKProfileDate implements Parcelable {

	public final int id;
	public final Date date;


	public HORKProfileDate(int id, Date date) {
		this.id = id;
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// The int is written first, then the Date as a Serializable; the Parcel constructor must
		// read them in that same order.
		dest.writeSerializable(date);
	}

	protected HORKProfileDate(Parcel in) {
		this.id = in.readInt();
		this.date = (Date) in.readSerializable();
	}

	public static final Parcelable.Creator<HORKProfileDate> CREATOR = new Parcelable.Creator<HORKProfileDate>() {
		@Override
		public HORKProfileDate createFromParcel(Parcel source) {
			return new HORKProfileDate(source);
		}

		@Override
		public HORKProfileDate[] newArray(int size) {
			return new HORKProfileDate[size];
		}
	};
}
