/*
 * Contract validity period given as start and end date strings or as unlimited.
 */
package co.evmetec.sdk.database.entity;

import java.io.Serializable;

public class ValidityPeriod implements Serializable {
    public boolean unlimited;
    public String startDate;
    public String endDate;
}
