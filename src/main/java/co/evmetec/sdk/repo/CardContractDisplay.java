package co.evmetec.sdk.repo;

import android.os.Parcel;
import android.os.Parcelable;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.TransferContract;

/**
 * One contract of the presented card as the card screen shows it (hravkav.RKContractHelper builds
 * it): the card's contract, its name, balance texts and profile, its sale and validity dates as the
 * cancel request sends them, and the catalogue contract that sells it again, if any. Parcelable, as
 * the cancel screen takes it in its arguments.
 */
public class CardContractDisplay implements Parcelable {
    public TransferContract transferContract;
    public int contractIndex;
    public String contractName;
    public String contractComments;
    public String contractProfile;
    public String balance;
    public String balanceType;
    public boolean isValid;
    public boolean isValidForOwner;
    public boolean isExpireProfile;
    public boolean isForSale;
    public ContractF storeContract;
    public String saleDate;
    public String updatedValidityStartDate;
    public String updatedValidityEndDate;

    public CardContractDisplay() {
    }

    /** Reads the fields in writeToParcel's order. */
    protected CardContractDisplay(Parcel in) {
        transferContract = in.readParcelable(TransferContract.class.getClassLoader());
        contractIndex = in.readInt();
        contractName = in.readString();
        contractComments = in.readString();
        contractProfile = in.readString();
        balance = in.readString();
        balanceType = in.readString();
        isValid = in.readInt() != 0;
        isValidForOwner = in.readInt() != 0;
        isExpireProfile = in.readInt() != 0;
        isForSale = in.readInt() != 0;
        storeContract = (ContractF) in.readSerializable();
        saleDate = in.readString();
        updatedValidityStartDate = in.readString();
        updatedValidityEndDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transferContract, flags);
        dest.writeInt(contractIndex);
        dest.writeString(contractName);
        dest.writeString(contractComments);
        dest.writeString(contractProfile);
        dest.writeString(balance);
        dest.writeString(balanceType);
        dest.writeInt(isValid ? 1 : 0);
        dest.writeInt(isValidForOwner ? 1 : 0);
        dest.writeInt(isExpireProfile ? 1 : 0);
        dest.writeInt(isForSale ? 1 : 0);
        dest.writeSerializable(storeContract);
        dest.writeString(saleDate);
        dest.writeString(updatedValidityStartDate);
        dest.writeString(updatedValidityEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardContractDisplay> CREATOR = new Creator<CardContractDisplay>() {
        @Override
        public CardContractDisplay createFromParcel(Parcel in) {
            return new CardContractDisplay(in);
        }

        @Override
        public CardContractDisplay[] newArray(int size) {
            return new CardContractDisplay[size];
        }
    };
}
