/*
 * Declares contract storage. It reads ContractF and GroupTree lists filtered by anonymity, primary
 * group, sub group, operator, priority and reform area, and reads single contracts by product id.
 * It also inserts and clears predefined contracts, contract entities, keys, customer profiles,
 * SubGroup notes and PrimaryGroup items. The one concrete method replaces the stored set by
 * running clears and inserts in a fixed order.
 */
package co.evmetec.sdk.database.dao;

import androidx.lifecycle.LiveData;

import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;

import java.util.List;

/**
 * Subclasses supply the queries and writes. insertContracts of the three lists is the only method
 * here with a body.
 */
public abstract class ContractDao {

    /**
     * Unlike the int overloads, the boxed Integer parameters let a caller pass null for the group,
     * sub group or operator.
     */
    @Deprecated
    public abstract List<ContractF> getContractsForTransfer(boolean isAnon, Integer primaryGroupId, Integer subGroupId, Integer operatorId, boolean hasMoreThanOneOperator);

    @Deprecated
    public abstract List<ContractF> getContractsForTransfer( boolean isAnon, int primaryGroupId, int subGroupId, Integer operatorId, Integer priority, Integer reformAreaId, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getStoreContracts(boolean isAnon, int primaryGroupId, int subGroupId, int operatorId, int priority, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getContractsByEtt(boolean isAnon, int primaryGroupId, int subGroupId, Integer priority, Integer reformAreaId, boolean hasMoreThanOneOperator);

    @Deprecated
    public abstract List<ContractF> getContractsForTransfer(boolean isAnon, int primaryGroupId, Integer operatorId, Integer priority, Integer reformAreaId, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getContractsByEtt(boolean isAnon, int primaryGroupId, Integer operatorId, Integer priority, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getStoreContracts(boolean isAnon, int primaryGroupId, int subGroupId, int operatorId, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getStoreContracts(boolean isAnon, int primaryGroupId, int subGroupId, boolean hasMoreThanOneOperator);

    /**
     * Takes a limit and an offset for paging through groups; the other two overloads filter by ids
     * instead.
     */
    public abstract List<GroupTree> getPrimaryGroups( boolean isAnon, int limit, int offset);

    public abstract List<GroupTree> getPrimaryGroups(boolean isAnon, int primaryGroupId);

    public abstract List<GroupTree> getPrimaryGroups(boolean isAnon, int primaryGroupId, int subGroupId, int operatorId);

    /**
     * Returns the result directly, while getContract takes the same productId but returns
     * LiveData.
     */
    public abstract ContractF getContractSync(int productId);

    public abstract LiveData<ContractF> getContract(int productId);

    @Deprecated
    public abstract LiveData<List<ContractF>> getUserRelatedContracts(boolean isAnon, Integer primaryGroupId, Integer subGroupId, Integer operatorId, Integer priority, Integer reformAreaId, boolean hasMoreThanOneOperator);

    public abstract List<ContractF> getContractsByEtt(boolean isAnon, int primaryGroupId, int subGroupId, int operatorId, Integer priority, Integer reformAreaId, boolean hasMoreThanOneOperator);


    public abstract void insertPredefinedContracts(List<PredefinedContract> services);

    public abstract void insertContracts(List<ContractEntity> contract);

    public abstract void insertContractKeys(List<ContractKey> details);

    /**
     * Unlike the other writes this is package-private, so only code in this package, such as
     * insertContracts below, can call it.
     */
    abstract void clearContractDetails();

    public abstract void insertCustomerProfiles(List<CustomerProfile> profile);

    public abstract void insertContractNotes(List<SubGroup> notes);

    public abstract void clearContractNotes();

    public abstract void insertContractItems(List<PrimaryGroup> items);

    public abstract void clearContractItems();

    // Clears the stored data, then inserts the given groups, notes and contracts.
    public void insertContracts(List<ContractEntity> contractList, List<PrimaryGroup> primaryGroups, List<SubGroup> subGroupList) {
        // Every clear runs before any insert, so old rows are removed before new ones arrive;
        // keys, predefined contracts and customer profiles are not inserted here.
        this.clearContractItems();
        this.clearContractDetails();
        this.clearContractNotes();
        // Items and notes go in before the contracts; keep this order if contract rows refer to
        // them.
        this.insertContractItems(primaryGroups);
        this.insertContractNotes(subGroupList);
        this.insertContracts(contractList);

    }
}
