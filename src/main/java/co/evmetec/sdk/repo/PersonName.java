/*
 * Holds a person's contact fields and a documents flag; the private first and last name are set
 * together and joined on demand.
 */
package co.evmetec.sdk.repo;

import java.util.Locale;

public class PersonName {

    public String name;
    public String id;
    public String phone;
    private String lastName;
    private String firstName;
    public String email;
    public boolean hasDocs;

    public void setNameParts(String first, String last) {
        this.firstName = first;
        this.lastName = last;
    }

    public String getFullName() {
        // Puts the last name directly before the first with no separator, so last "Ab" and first
        // "Cd" give "AbCd"; an unset part prints as "null".
        return String.format(Locale.ENGLISH, "%s%s", lastName, firstName);
    }
}
