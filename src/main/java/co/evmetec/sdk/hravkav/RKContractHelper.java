package co.evmetec.sdk.hravkav;

import android.content.Context;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.repo.CardContractDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns a contract read from the card into what the card screen shows: its name and balance texts
 * from RKParser, the holder profile it is for, and the catalogue contract that sells it again.
 */
public class RKContractHelper {

    /**
     * @param storeContracts the catalogue contracts with the card contract's ETT codes and share
     *                       code, best first; the first one is the one offered for sale
     */
    public static CardContractDisplay getCardContractDisplay(Context context, TransferContract contract,
                                                             List<HORavkavProfileNameV1> profileNames,
                                                             List<ContractF> storeContracts,
                                                             ArrayList<HORKProfileDate> profileDates,
                                                             boolean isAnonymous) {
        CardContractDisplay display = new CardContractDisplay();
        display.transferContract = contract;
        display.contractIndex = contract.contractId;
        display.contractName = contract.getContractName(context);
        display.balance = RKParser.getDisplayBalance(context, contract);
        display.balanceType = RKParser.getBalanceTypeLabel(context, contract);
        display.isValid = RKParser.isValid(contract);
        display.contractProfile = getProfileName(profileNames, contract.customerProfile);

        // A contract for a holder profile needs a personal card holding that profile, still valid.
        HORKProfileDate profile = findProfile(profileDates, contract.customerProfile);
        boolean profileValid = profile != null && profile.date != null && profile.date.after(new Date());
        display.isValidForOwner = contract.customerProfile == 0 || (!isAnonymous && profileValid);
        display.isExpireProfile = profile != null && !profileValid;

        if (storeContracts != null && !storeContracts.isEmpty()) {
            display.storeContract = storeContracts.get(0);
            display.isForSale = true;
        }
        PredefinedContractI predefined = display.storeContract != null ? display.storeContract.getPredefinedContract() : null;
        display.contractComments = predefined != null && predefined.getComment() != null ? predefined.getComment() : "";
        // Sent as they stand on the card, yyyy-MM-dd; a contract with no end date sends none.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        display.saleDate = day.format(new Date(contract.saleDate));
        display.updatedValidityStartDate = day.format(new Date(contract.startDate));
        display.updatedValidityEndDate = contract.endDate != null ? day.format(new Date(contract.endDate)) : null;
        return display;
    }

    private static String getProfileName(List<HORavkavProfileNameV1> profileNames, int profileId) {
        if (profileId != 0 && profileNames != null) {
            for (HORavkavProfileNameV1 name : profileNames) {
                if (name.id == profileId) {
                    return name.name;
                }
            }
        }
        return "";
    }

    private static HORKProfileDate findProfile(List<HORKProfileDate> profileDates, int profileId) {
        if (profileId != 0 && profileDates != null) {
            for (HORKProfileDate profileDate : profileDates) {
                if (profileDate.id == profileId) {
                    return profileDate;
                }
            }
        }
        return null;
    }
}
