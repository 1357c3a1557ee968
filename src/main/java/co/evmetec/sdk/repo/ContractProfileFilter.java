/*
 * Decides, as a commons-collections Predicate, whether a contract suits the profile dates given at
 * construction. evaluate rejects a null contract, and any contract whose cheaper-profile list
 * shares an id with those dates. Otherwise it accepts a contract whose own profile id matches a
 * date entry that passes both the end-date rule and the etta/ettb rule, or any contract with
 * profile id 0 whose etta_id is not 4.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.HORKProfileDate;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.collections4.Predicate;

public class ContractProfileFilter implements Predicate<ContractF> {
    /**
     * May be null, in which case only the profile-0 rule at the end can accept a contract.
     */
    private ArrayList<HORKProfileDate> profileDates ;

    public ContractProfileFilter(ArrayList<HORKProfileDate> profileDates) {
        this.profileDates = profileDates;
    }

    @Override
    public boolean evaluate(ContractF contract) {
        if(contract == null){
            return false;
        }
        boolean isCustomerProfileMatch = false;
        if(profileDates != null){
            // A shared id rejects the contract outright, even if the profile-0 rule would
            // otherwise accept it.
            for (Integer id : contract.getCheaperProfilesList()) {
                for (HORKProfileDate pd : profileDates) {
                    if(pd.id == id){
                        return false;
                    }
                }
            }

            for (HORKProfileDate pd : profileDates) {
                if(pd.id == contract.getPassengerProfile().getId()){
                    boolean dateOk = false;
                    // A missing validity period or end date never blocks a match.
                    if (contract.getValidity_period() == null || contract.getValidity_period().endDate == null) {
                        dateOk = true;
                    }else{
                        try {
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // The end date is read as midnight UTC, so an end date equal to
                            // pd.date passes and only a strictly later one fails.
                            if (!format.parse(contract.getValidity_period().endDate).after(pd.date)) {
                                dateOk = true;
                            }
                        } catch (ParseException e) {
                            // an unparsable end date does not match
                        }
                    }
                    boolean activeOk = true;
                    // When etta_id is 4 and ettb_id is 1, only profile ids 19 or 3 can match.
                    if(contract.getEtta_id() == 4 && contract.getEttb_id() == 1){
                        if(!(pd.id == 19 || pd.id == 3)){
                            activeOk = false;
                        }
                    }

                    // One passing entry is enough, and later entries never reset the flag.
                    if(dateOk && activeOk){
                        isCustomerProfileMatch = true;
                    }

                }
            }

        }


        boolean defautProfile = contract.getPassengerProfile().getId() == 0 && contract.getEtta_id() != 4;

        return isCustomerProfileMatch || defautProfile;
    }
}
