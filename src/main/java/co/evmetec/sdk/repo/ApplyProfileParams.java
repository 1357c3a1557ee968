/*
 * Plain data holder with no behaviour; only fileName is visible outside this package.
 */
package co.evmetec.sdk.repo;

public class ApplyProfileParams {
    int count;
    int priority;
    public String fileName;
    String description;
    FineCodes fineCodes;
    boolean isRequired;
    DocumentLabels documentLabels;
    String status;
}
