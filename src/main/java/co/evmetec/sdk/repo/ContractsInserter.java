package co.evmetec.sdk.repo;

import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.TimedNote;
import co.evmetec.sdk.database.entity.ValidityPeriod;
import co.evmetec.sdk.network.v1.ContractV1;
import co.evmetec.sdk.network.v1.CustomerProfileV1;
import co.evmetec.sdk.network.v1.PredefinedContractV1;

import java.util.ArrayList;
import java.util.List;

public class ContractsInserter {
    public HODatabase database;
    public ArrayList<ContractV1> contracts;
    public ExecutorProvider executors;
    public Runnable onDone;
    public String etag;
    public MutableLiveData<Boolean> insertedLiveData;
    private int primaryGroupCounter;
    private int subGroupCounter;
    private List<PrimaryGroup> primaryGroups;
    private List<SubGroup> subGroups;
    private List<ContractEntity> contractEntities = new ArrayList<>();

    /**
     * Insert contract objects to database
     * Do it in the background (using the serial executor)
     * Skipped when the stored etag equals the current one
     * Also saving the etag and the time of the last sync
     */
    public void insert() {

        // The stored note is read on the calling thread, before the serial executor is involved.
        TimedNote lastUpdateMillis = database.getAccountDao().getTimedNote("contracts.json");
        // The insert is skipped only when the etag is non-null and equals the stored note. A null
        // etag always re-inserts.
        if (!(etag != null && lastUpdateMillis != null && etag.equals(lastUpdateMillis.note))) {

            executors.getSerialExecutor().execute(() -> {
                // Group lists and the primary counter are reset for every run, so primary
                // positions restart at 1.
                primaryGroups = new ArrayList<>();
                subGroups = new ArrayList<>();
                primaryGroupCounter = 0;
                // processContracts must run before insertContractEntities, because it fills the
                // entity and group lists that call writes.
                insertPassengerProfiles();
                processContracts();
                insertPredefinedContracts();
                insertContractEntities();
                insertValidities();

                // The etag is saved only after every insert has returned. If any step throws, the
                // next call runs the full insert again.
                if (etag != null) {
                    TimedNote timedNote = new TimedNote("contracts.json");
                    timedNote.note = etag;
                    timedNote.startTime = System.currentTimeMillis();
                    database.getAccountDao().insert(timedNote);
                } else {
                    SdkLog.warn("InsertContractToDBHelper", "insertContractsToDB:missing etag");
                }

                // This is posted even when the etag is missing. On the skip path it is never
                // posted; only onDone runs.
                insertedLiveData.postValue(true);

                if (onDone != null) {
                    executors.getMainThreadExecutor().execute(onDone);
                }
            });
        } else {
            SdkLog.info("InsertContractToDBHelper", "insertContractsToDB:etag" + etag + " exists aborting");
            executors.getMainThreadExecutor().execute(onDone::run);
        }
    }


    private void processContracts() {
        for (final ContractV1 contract : contracts) {
            assignGroups(contract);
        }
    }

    /**
     * Gives each contract a 1-based primary-group position in first-seen order. Contracts in
     * groups A, B, A get positions 1, 2, 1.
     */
    private void assignGroups(final ContractV1 contract) {
        Integer subGroupPosition = null;
        Integer primaryGroupOrder = contract.getPrimaryGroupOrder();
        // Contracts without a primary group order get no group, and their subGroupId stays null.
        if (primaryGroupOrder == null) {
            addContractEntity(contract, null, null);
            return;
        }
        int customerId = contract.passengerProfile.id;
        Integer subGroupOrder = contract.getSubGroupOrder();
        String subGroupTitle = contract.getSubGroupName();
        String primaryGroupTitle = contract.getPrimaryGroupName();
        PrimaryGroup primaryGroup = new PrimaryGroup(primaryGroupTitle, primaryGroupOrder, customerId);
        int primaryGroupPosition;
        // Lookup relies on PrimaryGroup equality. A match reuses the stored instance and its
        // position.
        if (!primaryGroups.contains(primaryGroup)) {
            primaryGroupPosition = ++primaryGroupCounter;
            primaryGroup.setPosition(primaryGroupPosition);
            // Only the contract that creates the group decides isHidden.
            primaryGroup.isHidden = contract.etta_id == 6;
            primaryGroups.add(primaryGroup);
        } else {
            primaryGroup = primaryGroups.get(primaryGroups.indexOf(primaryGroup));
            primaryGroupPosition = primaryGroup.position;
        }

        if(contract.isForAnonymous){
            // This changes the stored instance, so one anonymous contract activates the whole
            // group.
            primaryGroup.isActive = true;
        }

        if (subGroupOrder != null) {
            // The sub group is keyed with its parent's position. Its own position comes from one
            // counter shared by all sub groups.
            SubGroup subGroup = new SubGroup(subGroupTitle, subGroupOrder, primaryGroupPosition);
            if (!subGroups.contains(subGroup)) {
                subGroupPosition = ++subGroupCounter;
                subGroup.position = subGroupPosition;
                subGroups.add(subGroup);
            } else {
                subGroupPosition = subGroups.get(subGroups.indexOf(subGroup)).position;
            }
        }

        addContractEntity(contract, primaryGroupPosition, subGroupPosition);
    }

    private void addContractEntity(ContractV1 contract, Integer primaryGroupPosition, Integer subGroupPosition) {

        ContractEntity contractEntity = new ContractEntity();
        contractEntity.id = contract.id;
        contractEntity.priceCents = contract.priceCents;
        contractEntity.isForAnonymous = contract.isForAnonymous;
        contractEntity.etta_id = contract.etta_id;
        contractEntity.ettb_id = contract.ettb_id;
        contractEntity.ettb = contract.ettb;
        contractEntity.counter_value = contract.counter_value;
        contractEntity.operators = contract.operators;
        contractEntity.cheaperProfilesList = contract.cheaperProfilesList;
        contractEntity.customerId = contract.passengerProfile.id;
        contractEntity.predefinedContractId = contract.predefinedContract.id;
        if (contract.validity_period != null) {
            ValidityPeriod validity = new ValidityPeriod();
            contractEntity.validity_period = validity;
            validity.unlimited = contract.validity_period.is_active;
            validity.startDate = contract.validity_period.validity_start_date;
            validity.endDate = contract.validity_period.validity_end_date;
        }
        contractEntity.metropolin = contract.metropolin;
        contractEntity.priority = contract.priority;
        contractEntity.barcode = contract.barcode;
        // primaryGroup holds the group's position (its id in contract_primary_group, which the
        // foreign key names), subGroup the server's sub group order, and subGroupId the sub
        // group's position, both assigned in assignGroups.
        contractEntity.primaryGroup = primaryGroupPosition;
        contractEntity.subGroup = contract.getSubGroupOrder();
        contractEntity.subGroupId = subGroupPosition;
        contractEntities.add(contractEntity);


    }


    private void insertContractEntities() {
        database.getExpenseDao().insertContracts(contractEntities, primaryGroups, subGroups);
        SdkLog.verbose("InsertContractToDBHelper", "insertContractEntities: done");
    }

    /**
     * Insert server validities to the DB cache
     */
    @Deprecated
    private void insertValidities() {
        List<ContractKey> keysToStore = new ArrayList<>();
        for (ContractV1 contract : this.contracts) {
            boolean active;
            if (contract.validity_period != null) {
                active = contract.validity_period.is_active;
            } else {
                // An etta_id 2 contract without a validity period is left out of the keys. Any
                // other contract without one counts as active.
                if (contract.etta_id == 2) {
                    SdkLog.warn("InsertContractToDBHelper", "contract.validity_period == null contract.id:" + contract.id);
                    continue;
                }
                active = true;
            }

            ContractKey key = new ContractKey(contract.etta_id,
                    contract.ettb_id, contract.passengerProfile.id,
                    active, contract.isForAnonymous, contract.predefinedContract.id,
                    contract.operators
            );
            // Equal keys are stored once, keeping the first-seen order.
            if (!keysToStore.contains(key)) {
                keysToStore.add(key);

            }
        }
        database.getExpenseDao().insertContractKeys(keysToStore);
    }

    private void insertPassengerProfiles() {
        List<CustomerProfile> profiles = new ArrayList<>();
        for (ContractV1 contract : this.contracts) {
            CustomerProfileV1 customerProfile = contract.passengerProfile;
            // Contracts without a passenger profile add nothing here. Duplicate profiles are
            // stored once.
            if (customerProfile != null) {
                CustomerProfile customerProfileEntity = new CustomerProfile(customerProfile.id, customerProfile.name);

                if (!profiles.contains(customerProfileEntity)) {
                    profiles.add(customerProfileEntity);
                }
            }
        }
        database.getExpenseDao().insertCustomerProfiles(profiles);
    }

    private void insertPredefinedContracts() {
        List<PredefinedContract> predefinedContracts = new ArrayList<>();
        for (ContractV1 contract : this.contracts) {
            PredefinedContractV1 predefinedContractV1 = contract.predefinedContract;
            // Contracts without a predefined contract are skipped. Equal entries are stored once.
            if (predefinedContractV1 != null) {
                PredefinedContract predefinedContract = new PredefinedContract();
                predefinedContract.contractId = predefinedContractV1.id;
                predefinedContract.name = predefinedContractV1.name;
                predefinedContract.comment = predefinedContractV1.comment;
                predefinedContract.operators = predefinedContractV1.operators;
                predefinedContract.reformAreas = predefinedContractV1.reform_areas;

                if (!predefinedContracts.contains(predefinedContract)) {
                    predefinedContracts.add(predefinedContract);
                }
            }
        }
        database.getExpenseDao().insertPredefinedContracts(predefinedContracts);
    }
}
