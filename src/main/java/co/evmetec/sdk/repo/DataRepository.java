/*
 * Merges DataRepositoryCommonAbs and ContractsDataSource into one interface and adds nothing of
 * its own.
 */
package co.evmetec.sdk.repo;

public interface DataRepository extends DataRepositoryCommonAbs,
        ContractsDataSource{}
