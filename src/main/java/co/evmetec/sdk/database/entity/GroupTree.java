/*
 * Pairs one primary group with the sub-groups listed beneath it.
 */
package co.evmetec.sdk.database.entity;

import java.util.List;

public class GroupTree {

    public PrimaryGroup primaryGroup;

    public List<SubGroup> subGroups;

}
