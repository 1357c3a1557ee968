/*
 * Passenger profile made of a numeric id and a name, exposed through IdentifiedItem and compared
 * by id alone.
 */
package co.evmetec.sdk.database.entity;

import co.evmetec.sdk.hravkav.IdentifiedItem;

import java.io.Serializable;

public class CustomerProfile implements IdentifiedItem, Serializable {

    public int profileId;

    public String profileName;

    /**
     * The id argument fills profileId, which getId returns.
     */
    public CustomerProfile(int id, String profileName) {
        this.profileId = id;
        this.profileName = profileName;
    }


    public CustomerProfile() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CustomerProfile){
            CustomerProfile other = (CustomerProfile)obj;
            // Profiles with the same profileId are equal whatever their names.
            return this.profileId == other.profileId;
        }
        return super.equals(obj);
    }

    @Override
    public int getId() {
        return profileId;
    }

    @Override
    public String getName() {
        return profileName;
    }
}
