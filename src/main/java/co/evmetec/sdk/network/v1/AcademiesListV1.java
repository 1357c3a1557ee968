package co.evmetec.sdk.network.v1;

import java.util.ArrayList;

/**
 * The data of GET universities.
 */
public class AcademiesListV1 {
    public ArrayList<AcademyInfo> academies;
}
