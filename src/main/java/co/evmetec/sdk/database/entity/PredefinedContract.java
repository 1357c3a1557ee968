/*
 * Serializable definition of a predefined contract: an id, name, comment, operator codes and
 * reform areas, exposed through PredefinedContractI.
 */
package co.evmetec.sdk.database.entity;

import co.evmetec.sdk.hravkav.PredefinedContractI;

import java.io.Serializable;
import java.util.ArrayList;

public class PredefinedContract implements PredefinedContractI, Serializable {

    public int contractId;

    public String name;
    public String comment;

    public ArrayList<Integer> operators;
    public ArrayList<Integer> reformAreas;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PredefinedContract){
            PredefinedContract other = (PredefinedContract)obj;
            // Equality rests on contractId only; name, comment and lists are ignored.
            return this.contractId == other.contractId;
        }
        return super.equals(obj);
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public int getId() {
        return contractId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ArrayList<Integer> getOperators() {
        // Returns the field's own list, so changes made by the caller show in this object.
        return operators;
    }

    @Override
    public ArrayList<Integer> getReform_areas() {
        // Returns the reformAreas list itself, with no copy.
        return reformAreas;
    }
}
