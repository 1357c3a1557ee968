package co.evmetec.sdk.repo;

/** Whether the card's pre-orders were fetched and whether it has a predefined top-up waiting. */
public class PreordersAndPredefinedResult {
    public boolean preOrdersFetched;
    public boolean hasPredefined;
}
