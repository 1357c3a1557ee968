/*
 * Sub-group under a primary group, identified by code and number.
 */
package co.evmetec.sdk.database.entity;

public class SubGroup {
    public int code;
    public int number;
    public int position;
    public String name;

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof SubGroup) {
            SubGroup other = (SubGroup) obj;
            // Equality needs both code and number to match; name and position are ignored.
            return this.code == other.code && this.number == other.number;
        }
        return super.equals(obj);
    }

    public SubGroup(String name, int code, int number) {
        this.name = name;
        this.code = code;
        this.number = number;
    }

    public SubGroup() {
    }
}
