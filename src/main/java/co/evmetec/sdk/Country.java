/*
 * Moves between screens as a Parcelable: writeToParcel writes name, dial_code, code, and the
 * Parcel constructor reads them back in that same order, so a change to one side needs the same
 * change on the other.
 */
package co.evmetec.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the login screen's list, read with Gson from raw/horksdk_countries
 * ({"name": "Israel", "dial_code": "972", "code": "IL"}).
 */
public class Country implements Parcelable {
    public String name;
    public String dial_code;
    public String code;

    public Country(String name, String dialCode, String code) {
        this.name = name;
        this.dial_code = dialCode;
        this.code = code;
    }

    /**
     * Java evaluates arguments left to right, so each readString gets the field written at that
     * place.
     */
    protected Country(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    /**
     * The dialling code, without "+".
     */
    public String getCode() {
        // dial_code, not the code field: "972", not "IL".
        return dial_code;
    }

    @Override
    public String toString() {
        // Gives "Israel (+972)".
        return name + " (+" + dial_code + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(dial_code);
        dest.writeString(code);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
