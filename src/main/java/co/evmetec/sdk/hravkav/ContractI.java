package co.evmetec.sdk.hravkav;

import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only contract contract for travel products that must be Serializable and cloneable through
 * the interface, exposing identifiers, validity, pricing, profiles and operator data to callers.
 */
public interface ContractI extends Serializable {
    int getId();

    ValidityPeriod getValidity_period();

    int getEtta_id();

    int getEttb_id();

    boolean getIsForAnonymous();

    PredefinedContractI getPredefinedContract();

    ArrayList<String> getOperators();

    int getPriceCents();

    int getCounter_value();

    IdentifiedItem getPassengerProfile();

    ArrayList<Integer> getCheaperProfilesList();

    HashMap<String, String> getMetropolin();

    String getAgency();

    String getBarCode();

    String getAnalyticsId();

    /**
     * Redeclares clone() as public, so callers can copy through the interface; implementing
     * classes must therefore override Object's protected clone() with a public one.
     */
    Object clone() throws CloneNotSupportedException;
}
