/*
 * Top-level contract group identified by code and number, with display position and visibility
 * flags.
 */
package co.evmetec.sdk.database.entity;

public class PrimaryGroup {
    public int code;
    public int number;
    public int position;
    public String name;
    public boolean isActive;
    public boolean isHidden;
    /** A group whose contracts the store lists directly, even when it has sub-groups. */
    public boolean isStandalone;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PrimaryGroup) {
            PrimaryGroup other = (PrimaryGroup) obj;
            // Two groups are equal only when both code and number match; name, position and flags
            // are ignored.
            return this.code == other.code && this.number == other.number;
        }
        return super.equals(obj);
    }

    /**
     * Position and the flags keep their defaults of 0 and false.
     */
    public PrimaryGroup(String name, int code, int number) {
        this.name = name;
        this.code = code;
        this.number = number;
    }

    public PrimaryGroup() {
    }
}
