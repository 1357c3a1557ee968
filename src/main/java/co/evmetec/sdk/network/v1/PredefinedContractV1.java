package co.evmetec.sdk.network.v1;

import java.util.ArrayList;

/**
 * The predefined contract a catalogue contract belongs to.
 */
public class PredefinedContractV1 {
    public int id;
    public String name;
    public String comment;
    public ArrayList<Integer> operators;
    public ArrayList<Integer> reform_areas;
}
