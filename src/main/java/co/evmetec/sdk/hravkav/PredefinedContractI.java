package co.evmetec.sdk.hravkav;

import java.util.ArrayList;

/**
 * The predefined contract a contract belongs to, as ContractI hands it out.
 */
public interface PredefinedContractI {
    int getId();

    String getName();

    String getComment();

    ArrayList<Integer> getOperators();

    ArrayList<Integer> getReform_areas();
}
