/*
 * Builds and checks the SQLite schema behind HODatabase: thirteen entity tables plus
 * room_master_table. It also hands out one lazily built DAO per interface. createOpenHelper wraps
 * a RoomOpenHelper delegate whose callbacks create, configure and verify the tables, then asks the
 * configured factory for the helper that opens the file. The table list appears in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so those five places have to be kept in step. onOpen turns on foreign keys for each connection,
 * which is why clearAllTables defers them while it empties tables.
 */
package co.evmetec.sdk.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import co.evmetec.sdk.database.dao.CacheDao;
import co.evmetec.sdk.database.dao.CacheDaoImpl;
import co.evmetec.sdk.database.dao.ContractDao;
import co.evmetec.sdk.database.dao.ContractDao2;
import co.evmetec.sdk.database.dao.ContractServiceDao;
import co.evmetec.sdk.database.dao.CustomerProfileDao;
import co.evmetec.sdk.database.dao.CustomerProfileDaoImpl;
import co.evmetec.sdk.database.dao.NfcSupportDao;
import co.evmetec.sdk.database.dao.NfcSupportDaoImpl;
import co.evmetec.sdk.database.dao.OperatorDao;
import co.evmetec.sdk.database.dao.OperatorDaoImpl;
import co.evmetec.sdk.database.dao.PinCashDao;
import co.evmetec.sdk.database.dao.PinCashDaoImpl;
import co.evmetec.sdk.database.dao.PredefinedContractDaoImpl;
import co.evmetec.sdk.database.dao.PrePaidStationsDao;
import co.evmetec.sdk.database.dao.PrePaidStationsDaoImpl;
import co.evmetec.sdk.database.dao.RemoteSettingsDao;
import co.evmetec.sdk.database.dao.RemoteSettingsDaoImpl;
import co.evmetec.sdk.database.dao.SelectedAcademyDao;
import co.evmetec.sdk.database.dao.SelectedAcademyDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database whose ten DAO getters share this instance as their lock; each DAO is built
 * once and then reused for the life of the database object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HODatabase_Impl extends HODatabase {
  // Holds the ContractDao2 built by getExpenseDao; volatile so the unlocked first read in the
  // getter sees an instance published by another thread only after it is fully constructed.
  private volatile ContractDao contractDao;

  // Holds the CacheDaoImpl built by getAccountDao; null until the first call, then never replaced.
  private volatile CacheDao cacheDao;

  // Holds the NfcSupportDaoImpl built by getItemDao, despite the field's name; null until the
  // first call.
  private volatile NfcSupportDao operatorDao;

  // Holds the CustomerProfileDaoImpl built by getGroupDao, despite the field's name; null until
  // the first call.
  private volatile CustomerProfileDao prePaidStationsDao;

  // Holds the PredefinedContractDaoImpl built by getOrderDao as a ContractServiceDao; null until
  // the first call.
  private volatile ContractServiceDao contractPrimaryGroupDao;

  // Holds the PrePaidStationsDaoImpl built by getMemberDao; null until the first call.
  private volatile PrePaidStationsDao predefinedContractDao;

  // Holds the OperatorDaoImpl built by getKeyDao, despite the field's name; null until the first
  // call.
  private volatile OperatorDao cashDao;

  // Holds the PinCashDaoImpl built by getTimestampedLabelDao, despite the field's name; null until
  // the first call.
  private volatile PinCashDao contractTypeDao;

  // Holds the RemoteSettingsDaoImpl built by getQueueDao; null until the first call.
  private volatile RemoteSettingsDao remoteSettingsDao;

  // Holds the SelectedAcademyDaoImpl built by getTemplateDao, despite the field's name; null until
  // the first call.
  private volatile SelectedAcademyDao contractSubGroupDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 47 is the schema version given to the delegate. The two strings passed after the
    // delegate are compared by RoomOpenHelper with the identity_hash stored in an existing file to
    // decide whether its schema matches, so they must change together with any table definition
    // below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(47) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs only when the file has no tables yet, so the IF NOT EXISTS guards just keep a rerun
        // harmless. contracts has three foreign keys that point at tables created on later lines;
        // SQLite accepts the forward references because it checks foreign keys on writes, not at
        // CREATE time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contracts` (`id` INTEGER NOT NULL, `priceCents` INTEGER NOT NULL, `isForAnonymous` INTEGER NOT NULL, `etta_id` INTEGER NOT NULL, `ettb_id` INTEGER NOT NULL, `ettb` INTEGER NOT NULL, `counter_value` INTEGER NOT NULL, `monthlyFlexable` INTEGER NOT NULL, `operators` TEXT, `cheaperProfilesList` TEXT, `customer_id` INTEGER, `predefined_contract_id` INTEGER, `metropolin` TEXT, `priority` INTEGER NOT NULL, `barcode` TEXT, `primary_group` INTEGER, `sub_group` INTEGER, `sub_group_id` INTEGER, `is_active` INTEGER, `validity_start_date` TEXT, `validity_end_date` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`customer_id`) REFERENCES `customer_profile`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`predefined_contract_id`) REFERENCES `predefined_contract`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`primary_group`) REFERENCES `contract_primary_group`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Each foreign-key column of contracts gets its own index, so lookups and the checks
        // SQLite runs when a referenced parent row changes avoid scanning contracts; sub_group is
        // indexed too, although it has no foreign key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contracts_customer_id` ON `contracts` (`customer_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contracts_predefined_contract_id` ON `contracts` (`predefined_contract_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contracts_primary_group` ON `contracts` (`primary_group`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contracts_sub_group` ON `contracts` (`sub_group`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `customer_profile` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `predefined_contract` (`id` INTEGER NOT NULL, `name` TEXT, `comment` TEXT, `operators` TEXT, `reform_areas` TEXT, PRIMARY KEY(`id`))");
        // identifier is a TEXT primary key, so each cache entry is keyed by its string and a
        // second row with the same identifier conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cache` (`identifier` TEXT NOT NULL, `updatedMs` INTEGER NOT NULL, `expireMs` INTEGER NOT NULL, `etag` TEXT, PRIMARY KEY(`identifier`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `nfc_support` (`id` INTEGER NOT NULL, `nfcSupport` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The only column is the primary key, so each station string can appear at most once; an
        // empty table means no stored stations.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pre_paid_stations` (`prePaidStations` TEXT NOT NULL, PRIMARY KEY(`prePaidStations`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `operators` (`id` INTEGER NOT NULL, `name` TEXT, `color` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // contract_types uses a TEXT id and, unlike contracts, declares is_active NOT NULL;
        // onValidateSchema expects exactly these null flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contract_types` (`id` TEXT NOT NULL, `etta_id` INTEGER NOT NULL, `ettb_id` INTEGER NOT NULL, `customer_id` INTEGER, `is_active` INTEGER NOT NULL, `is_permitted_for_anonymous` INTEGER NOT NULL, `predefined_contract_id` INTEGER, `operators` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cash` (`id` INTEGER NOT NULL, `pinCode` TEXT, `lastCodeFromUserMs` INTEGER NOT NULL, `isRequestPinCode` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // id is the second column here but still the sole primary key; column order does not
        // matter to validation because columns are compared by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_settings` (`rkContractCancelDays` INTEGER, `id` INTEGER NOT NULL, `leoCouponsActivated` INTEGER NOT NULL, `kioskCashCodeValidationIntervalMinutes` INTEGER NOT NULL, `kioskMaxCouponTransaction` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `selected_academy` (`id` INTEGER NOT NULL, `academyId` INTEGER NOT NULL, `academyName` TEXT, `academyCity` TEXT, PRIMARY KEY(`id`))");
        // order is quoted with backticks because it is an SQL keyword; DAO queries touching this
        // column need the same quoting.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contract_primary_group` (`id` INTEGER NOT NULL, `name` TEXT, `order` INTEGER NOT NULL, `customer_id` INTEGER NOT NULL, `isForAnonymous` INTEGER NOT NULL, `is_stored_value` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `contract_sub_group` (`id` INTEGER NOT NULL, `name` TEXT, `order` INTEGER NOT NULL, `primary_group_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps the identity hash in a single row keyed by id 42; INSERT OR
        // REPLACE overwrites that row instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '94bffb4a9db905adaee65a4b20613469')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops every entity table but leaves room_master_table, whose row is rewritten when
        // createAllTables runs again. contracts is dropped first, before the tables it references.
        db.execSQL("DROP TABLE IF EXISTS `contracts`");
        db.execSQL("DROP TABLE IF EXISTS `customer_profile`");
        db.execSQL("DROP TABLE IF EXISTS `predefined_contract`");
        db.execSQL("DROP TABLE IF EXISTS `cache`");
        db.execSQL("DROP TABLE IF EXISTS `nfc_support`");
        db.execSQL("DROP TABLE IF EXISTS `pre_paid_stations`");
        db.execSQL("DROP TABLE IF EXISTS `operators`");
        db.execSQL("DROP TABLE IF EXISTS `contract_types`");
        db.execSQL("DROP TABLE IF EXISTS `cash`");
        db.execSQL("DROP TABLE IF EXISTS `remote_settings`");
        db.execSQL("DROP TABLE IF EXISTS `selected_academy`");
        db.execSQL("DROP TABLE IF EXISTS `contract_primary_group`");
        db.execSQL("DROP TABLE IF EXISTS `contract_sub_group`");
        // Tells each registered callback that data was thrown away; mCallbacks may be null when
        // none were configured, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after the tables exist, letting registered callbacks seed data into a freshly
        // created file.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open handle on RoomDatabase before anything else, so the tracker set-up and
        // the callbacks below already see the database as open.
        mDatabase = db;
        // SQLite leaves foreign keys off for each new connection. Without this line the NO ACTION
        // keys on contracts would not be enforced, and a contract could point at a
        // customer_profile id that does not exist.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection, so observers of the tables named in
        // createInvalidationTracker are notified when those tables change.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes FTS content-sync triggers before any migration runs; createAllTables defines no
        // FTS tables, so this only touches such triggers if an existing file already has them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing runs after migrations; onValidateSchema is what confirms the migrated tables.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. The capacity 21 equals the number of contracts columns. Each Column gives
        // name, affinity, NOT NULL flag, position in the primary key (1 for the only key column, 0
        // for the rest), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsContracts = new HashMap<String, TableInfo.Column>(21);
        _columnsContracts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("priceCents", new TableInfo.Column("priceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("isForAnonymous", new TableInfo.Column("isForAnonymous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("etta_id", new TableInfo.Column("etta_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("ettb_id", new TableInfo.Column("ettb_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("ettb", new TableInfo.Column("ettb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("counter_value", new TableInfo.Column("counter_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("monthlyFlexable", new TableInfo.Column("monthlyFlexable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("operators", new TableInfo.Column("operators", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("cheaperProfilesList", new TableInfo.Column("cheaperProfilesList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("customer_id", new TableInfo.Column("customer_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("predefined_contract_id", new TableInfo.Column("predefined_contract_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("metropolin", new TableInfo.Column("metropolin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("primary_group", new TableInfo.Column("primary_group", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("sub_group", new TableInfo.Column("sub_group", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("sub_group_id", new TableInfo.Column("sub_group_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here is_active is nullable, matching the contracts CREATE statement. If a migration had
        // declared it NOT NULL, equals would fail on this column alone.
        _columnsContracts.put("is_active", new TableInfo.Column("is_active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("validity_start_date", new TableInfo.Column("validity_start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("validity_end_date", new TableInfo.Column("validity_end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Foreign keys are compared as a set of target table, update and delete actions, and
        // column pairs. A key created with ON DELETE CASCADE instead of NO ACTION would make this
        // table fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContracts = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysContracts.add(new TableInfo.ForeignKey("customer_profile", "NO ACTION", "NO ACTION", Arrays.asList("customer_id"), Arrays.asList("id")));
        _foreignKeysContracts.add(new TableInfo.ForeignKey("predefined_contract", "NO ACTION", "NO ACTION", Arrays.asList("predefined_contract_id"), Arrays.asList("id")));
        _foreignKeysContracts.add(new TableInfo.ForeignKey("contract_primary_group", "NO ACTION", "NO ACTION", Arrays.asList("primary_group"), Arrays.asList("id")));
        // Indices are compared by name, uniqueness, columns and sort order; all four are
        // non-unique and ascending, as the CREATE INDEX statements made them.
        final HashSet<TableInfo.Index> _indicesContracts = new HashSet<TableInfo.Index>(4);
        _indicesContracts.add(new TableInfo.Index("index_contracts_customer_id", false, Arrays.asList("customer_id"), Arrays.asList("ASC")));
        _indicesContracts.add(new TableInfo.Index("index_contracts_predefined_contract_id", false, Arrays.asList("predefined_contract_id"), Arrays.asList("ASC")));
        _indicesContracts.add(new TableInfo.Index("index_contracts_primary_group", false, Arrays.asList("primary_group"), Arrays.asList("ASC")));
        _indicesContracts.add(new TableInfo.Index("index_contracts_sub_group", false, Arrays.asList("sub_group"), Arrays.asList("ASC")));
        final TableInfo _infoContracts = new TableInfo("contracts", _columnsContracts, _foreignKeysContracts, _indicesContracts);
        // TableInfo.read reads the live table's columns, keys and indices from the file, so any
        // drift left by a migration shows up in the equals below.
        final TableInfo _existingContracts = TableInfo.read(db, "contracts");
        // Returns at the first table that differs, so later tables are not checked. The message
        // names the table and entity and prints both shapes; RoomOpenHelper raises an error
        // carrying this text, and the database does not open.
        if (!_infoContracts.equals(_existingContracts)) {
          return new RoomOpenHelper.ValidationResult(false, "contracts(co.evmetec.sdk.database.entity.ContractEntity).\n"
                  + " Expected:\n" + _infoContracts + "\n"
                  + " Found:\n" + _existingContracts);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomerProfile = new HashMap<String, TableInfo.Column>(2);
        _columnsCustomerProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerProfile.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Zero-capacity sets stand for no foreign keys and no indices; a file whose
        // customer_profile had gained an index would fail the equals below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomerProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomerProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomerProfile = new TableInfo("customer_profile", _columnsCustomerProfile, _foreignKeysCustomerProfile, _indicesCustomerProfile);
        final TableInfo _existingCustomerProfile = TableInfo.read(db, "customer_profile");
        if (!_infoCustomerProfile.equals(_existingCustomerProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "customer_profile(co.evmetec.sdk.database.entity.CustomerProfileEntity).\n"
                  + " Expected:\n" + _infoCustomerProfile + "\n"
                  + " Found:\n" + _existingCustomerProfile);
        }
        // predefined_contract is referenced by contracts, but only the child side records the key,
        // so no foreign keys are expected here.
        final HashMap<String, TableInfo.Column> _columnsPredefinedContract = new HashMap<String, TableInfo.Column>(5);
        _columnsPredefinedContract.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredefinedContract.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredefinedContract.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredefinedContract.put("operators", new TableInfo.Column("operators", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredefinedContract.put("reform_areas", new TableInfo.Column("reform_areas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPredefinedContract = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPredefinedContract = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPredefinedContract = new TableInfo("predefined_contract", _columnsPredefinedContract, _foreignKeysPredefinedContract, _indicesPredefinedContract);
        final TableInfo _existingPredefinedContract = TableInfo.read(db, "predefined_contract");
        if (!_infoPredefinedContract.equals(_existingPredefinedContract)) {
          return new RoomOpenHelper.ValidationResult(false, "predefined_contract(co.evmetec.sdk.database.entity.PredefinedContractEntity).\n"
                  + " Expected:\n" + _infoPredefinedContract + "\n"
                  + " Found:\n" + _existingPredefinedContract);
        }
        // Both timestamp columns are NOT NULL and etag may be null, matching the cache CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsCache = new HashMap<String, TableInfo.Column>(4);
        _columnsCache.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCache.put("updatedMs", new TableInfo.Column("updatedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCache.put("expireMs", new TableInfo.Column("expireMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCache.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCache = new TableInfo("cache", _columnsCache, _foreignKeysCache, _indicesCache);
        final TableInfo _existingCache = TableInfo.read(db, "cache");
        if (!_infoCache.equals(_existingCache)) {
          return new RoomOpenHelper.ValidationResult(false, "cache(co.evmetec.sdk.database.entity.CacheEntity).\n"
                  + " Expected:\n" + _infoCache + "\n"
                  + " Found:\n" + _existingCache);
        }
        final HashMap<String, TableInfo.Column> _columnsNfcSupport = new HashMap<String, TableInfo.Column>(2);
        _columnsNfcSupport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfcSupport.put("nfcSupport", new TableInfo.Column("nfcSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNfcSupport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNfcSupport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNfcSupport = new TableInfo("nfc_support", _columnsNfcSupport, _foreignKeysNfcSupport, _indicesNfcSupport);
        final TableInfo _existingNfcSupport = TableInfo.read(db, "nfc_support");
        if (!_infoNfcSupport.equals(_existingNfcSupport)) {
          return new RoomOpenHelper.ValidationResult(false, "nfc_support(co.evmetec.sdk.database.entity.NFCEntity).\n"
                  + " Expected:\n" + _infoNfcSupport + "\n"
                  + " Found:\n" + _existingNfcSupport);
        }
        // A single TEXT column that is also the whole primary key, so the key position is 1.
        final HashMap<String, TableInfo.Column> _columnsPrePaidStations = new HashMap<String, TableInfo.Column>(1);
        _columnsPrePaidStations.put("prePaidStations", new TableInfo.Column("prePaidStations", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrePaidStations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrePaidStations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrePaidStations = new TableInfo("pre_paid_stations", _columnsPrePaidStations, _foreignKeysPrePaidStations, _indicesPrePaidStations);
        final TableInfo _existingPrePaidStations = TableInfo.read(db, "pre_paid_stations");
        if (!_infoPrePaidStations.equals(_existingPrePaidStations)) {
          return new RoomOpenHelper.ValidationResult(false, "pre_paid_stations(co.evmetec.sdk.database.entity.PrePaidStationsEntity).\n"
                  + " Expected:\n" + _infoPrePaidStations + "\n"
                  + " Found:\n" + _existingPrePaidStations);
        }
        final HashMap<String, TableInfo.Column> _columnsOperators = new HashMap<String, TableInfo.Column>(3);
        _columnsOperators.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperators.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperators.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperators = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperators = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperators = new TableInfo("operators", _columnsOperators, _foreignKeysOperators, _indicesOperators);
        final TableInfo _existingOperators = TableInfo.read(db, "operators");
        if (!_infoOperators.equals(_existingOperators)) {
          return new RoomOpenHelper.ValidationResult(false, "operators(co.evmetec.sdk.database.entity.OperatorEntity).\n"
                  + " Expected:\n" + _infoOperators + "\n"
                  + " Found:\n" + _existingOperators);
        }
        // id is TEXT here, while the other tables use INTEGER ids; an INTEGER id in the file would
        // fail this check.
        final HashMap<String, TableInfo.Column> _columnsContractTypes = new HashMap<String, TableInfo.Column>(8);
        _columnsContractTypes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("etta_id", new TableInfo.Column("etta_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("ettb_id", new TableInfo.Column("ettb_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("customer_id", new TableInfo.Column("customer_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("is_permitted_for_anonymous", new TableInfo.Column("is_permitted_for_anonymous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("predefined_contract_id", new TableInfo.Column("predefined_contract_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractTypes.put("operators", new TableInfo.Column("operators", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractTypes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractTypes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContractTypes = new TableInfo("contract_types", _columnsContractTypes, _foreignKeysContractTypes, _indicesContractTypes);
        final TableInfo _existingContractTypes = TableInfo.read(db, "contract_types");
        if (!_infoContractTypes.equals(_existingContractTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_types(co.evmetec.sdk.database.entity.ContractTypeEntity).\n"
                  + " Expected:\n" + _infoContractTypes + "\n"
                  + " Found:\n" + _existingContractTypes);
        }
        final HashMap<String, TableInfo.Column> _columnsCash = new HashMap<String, TableInfo.Column>(4);
        _columnsCash.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCash.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCash.put("lastCodeFromUserMs", new TableInfo.Column("lastCodeFromUserMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCash.put("isRequestPinCode", new TableInfo.Column("isRequestPinCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCash = new TableInfo("cash", _columnsCash, _foreignKeysCash, _indicesCash);
        final TableInfo _existingCash = TableInfo.read(db, "cash");
        if (!_infoCash.equals(_existingCash)) {
          return new RoomOpenHelper.ValidationResult(false, "cash(co.evmetec.sdk.database.entity.CashEntity).\n"
                  + " Expected:\n" + _infoCash + "\n"
                  + " Found:\n" + _existingCash);
        }
        // kioskMaxCouponTransaction is REAL and nullable, and rkContractCancelDays is the only
        // other nullable column.
        final HashMap<String, TableInfo.Column> _columnsRemoteSettings = new HashMap<String, TableInfo.Column>(5);
        _columnsRemoteSettings.put("rkContractCancelDays", new TableInfo.Column("rkContractCancelDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteSettings.put("leoCouponsActivated", new TableInfo.Column("leoCouponsActivated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteSettings.put("kioskCashCodeValidationIntervalMinutes", new TableInfo.Column("kioskCashCodeValidationIntervalMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemoteSettings.put("kioskMaxCouponTransaction", new TableInfo.Column("kioskMaxCouponTransaction", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemoteSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemoteSettings = new TableInfo("remote_settings", _columnsRemoteSettings, _foreignKeysRemoteSettings, _indicesRemoteSettings);
        final TableInfo _existingRemoteSettings = TableInfo.read(db, "remote_settings");
        if (!_infoRemoteSettings.equals(_existingRemoteSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_settings(co.evmetec.sdk.database.entity.RemoteSettingsEntity).\n"
                  + " Expected:\n" + _infoRemoteSettings + "\n"
                  + " Found:\n" + _existingRemoteSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsSelectedAcademy = new HashMap<String, TableInfo.Column>(4);
        _columnsSelectedAcademy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelectedAcademy.put("academyId", new TableInfo.Column("academyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelectedAcademy.put("academyName", new TableInfo.Column("academyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelectedAcademy.put("academyCity", new TableInfo.Column("academyCity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelectedAcademy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelectedAcademy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelectedAcademy = new TableInfo("selected_academy", _columnsSelectedAcademy, _foreignKeysSelectedAcademy, _indicesSelectedAcademy);
        final TableInfo _existingSelectedAcademy = TableInfo.read(db, "selected_academy");
        if (!_infoSelectedAcademy.equals(_existingSelectedAcademy)) {
          return new RoomOpenHelper.ValidationResult(false, "selected_academy(co.evmetec.sdk.database.entity.SelectedAcademyEntity).\n"
                  + " Expected:\n" + _infoSelectedAcademy + "\n"
                  + " Found:\n" + _existingSelectedAcademy);
        }
        // contract_primary_group is the parent of contracts.primary_group; its own columns carry
        // no keys or indices.
        final HashMap<String, TableInfo.Column> _columnsContractPrimaryGroup = new HashMap<String, TableInfo.Column>(6);
        _columnsContractPrimaryGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractPrimaryGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractPrimaryGroup.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractPrimaryGroup.put("customer_id", new TableInfo.Column("customer_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractPrimaryGroup.put("isForAnonymous", new TableInfo.Column("isForAnonymous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractPrimaryGroup.put("is_stored_value", new TableInfo.Column("is_stored_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractPrimaryGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractPrimaryGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContractPrimaryGroup = new TableInfo("contract_primary_group", _columnsContractPrimaryGroup, _foreignKeysContractPrimaryGroup, _indicesContractPrimaryGroup);
        final TableInfo _existingContractPrimaryGroup = TableInfo.read(db, "contract_primary_group");
        if (!_infoContractPrimaryGroup.equals(_existingContractPrimaryGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_primary_group(co.evmetec.sdk.database.entity.ContractPrimaryGroupEntity).\n"
                  + " Expected:\n" + _infoContractPrimaryGroup + "\n"
                  + " Found:\n" + _existingContractPrimaryGroup);
        }
        // primary_group_id is NOT NULL but has no foreign key to contract_primary_group, so
        // validation expects an empty key set.
        final HashMap<String, TableInfo.Column> _columnsContractSubGroup = new HashMap<String, TableInfo.Column>(4);
        _columnsContractSubGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractSubGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractSubGroup.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractSubGroup.put("primary_group_id", new TableInfo.Column("primary_group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractSubGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractSubGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContractSubGroup = new TableInfo("contract_sub_group", _columnsContractSubGroup, _foreignKeysContractSubGroup, _indicesContractSubGroup);
        final TableInfo _existingContractSubGroup = TableInfo.read(db, "contract_sub_group");
        if (!_infoContractSubGroup.equals(_existingContractSubGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_sub_group(co.evmetec.sdk.database.entity.ContractSubGroupEntity).\n"
                  + " Expected:\n" + _infoContractSubGroup + "\n"
                  + " Found:\n" + _existingContractSubGroup);
        }
        // Reached only when all thirteen tables matched; a null message goes with success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "94bffb4a9db905adaee65a4b20613469", "0d58cf03526c623b289f6a0c9e3a0ac8");
    // The helper opens the file named in the configuration and routes its create, upgrade and open
    // events through the RoomOpenHelper built above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory decides which SQLite implementation backs the helper; this class only supplies
    // the configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every entity table that observers may watch. A table added to createAllTables but not
    // named here would not report changes to observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contracts","customer_profile","predefined_contract","cache","nfc_support","pre_paid_stations","operators","contract_types","cash","remote_settings","selected_academy","contract_primary_group","contract_sub_group");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the database was built to allow main-thread
    // queries, because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wraps all deletes in one transaction, so a failure part way through rolls back to the full
      // data set.
      super.beginTransaction();
      // Defers foreign-key checks to commit time, so tables can be emptied in any order. With
      // immediate checks, deleting customer_profile while contracts rows still referenced it would
      // fail. Here contracts goes first, and at commit no child rows remain.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `contracts`");
      _db.execSQL("DELETE FROM `customer_profile`");
      _db.execSQL("DELETE FROM `predefined_contract`");
      _db.execSQL("DELETE FROM `cache`");
      _db.execSQL("DELETE FROM `nfc_support`");
      _db.execSQL("DELETE FROM `pre_paid_stations`");
      _db.execSQL("DELETE FROM `operators`");
      _db.execSQL("DELETE FROM `contract_types`");
      _db.execSQL("DELETE FROM `cash`");
      _db.execSQL("DELETE FROM `remote_settings`");
      _db.execSQL("DELETE FROM `selected_academy`");
      _db.execSQL("DELETE FROM `contract_primary_group`");
      _db.execSQL("DELETE FROM `contract_sub_group`");
      // Marks success only after all thirteen deletes; if any execSQL throws, endTransaction rolls
      // everything back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when a delete failed, so the connection is not left holding an
      // open transaction.
      super.endTransaction();
      // Copies the write-ahead log back into the main file before VACUUM; the returned cursor is
      // closed at once because the result is not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction only closes the nested level, inTransaction stays true, and
      // the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converters its implementation needs. ContractDao takes its list
  // from ContractDao2.getRequiredConverters.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // The keys must be the same DAO interfaces whose getters build these classes; otherwise the
    // converter lookup for that DAO will not match.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContractDao.class, ContractDao2.getRequiredConverters());
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NfcSupportDao.class, NfcSupportDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CustomerProfileDao.class, CustomerProfileDaoImpl.getRequiredConverters());
    // ContractServiceDao is paired with PredefinedContractDaoImpl because that is the class
    // getOrderDao constructs for it.
    _typeConvertersMap.put(ContractServiceDao.class, PredefinedContractDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PrePaidStationsDao.class, PrePaidStationsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OperatorDao.class, OperatorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PinCashDao.class, PinCashDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RemoteSettingsDao.class, RemoteSettingsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SelectedAcademyDao.class, SelectedAcademyDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist for this schema; moving an older file to version 47 depends on
    // the Migration objects in the database configuration.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ContractDao getExpenseDao() {
    // Fast path without locking; the volatile read either returns the finished instance or falls
    // through to the locked block.
    if (contractDao != null) {
      return contractDao;
    } else {
      // Locks on the database itself, the same lock every other DAO getter uses, so two threads
      // racing on first use cannot both build a DAO.
      synchronized(this) {
        // Checked again inside the lock because another thread may have assigned the field between
        // the first check and taking the lock; without this, two ContractDao2 instances could be
        // handed out.
        if(contractDao == null) {
          // The DAO receives this database so its queries run through the helper and transactions
          // above.
          contractDao = new ContractDao2(this);
        }
        return contractDao;
      }
    }
  }

  @Override
  public CacheDao getAccountDao() {
    // Same double-checked pattern as getExpenseDao, returning one CacheDaoImpl per database
    // instance.
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new CacheDaoImpl(this);
        }
        return cacheDao;
      }
    }
  }

  @Override
  public NfcSupportDao getItemDao() {
    // Returns the NfcSupportDaoImpl kept in operatorDao, built once under the database lock.
    if (operatorDao != null) {
      return operatorDao;
    } else {
      synchronized(this) {
        if(operatorDao == null) {
          operatorDao = new NfcSupportDaoImpl(this);
        }
        return operatorDao;
      }
    }
  }

  @Override
  public CustomerProfileDao getGroupDao() {
    // Returns the CustomerProfileDaoImpl kept in prePaidStationsDao, built once under the database
    // lock.
    if (prePaidStationsDao != null) {
      return prePaidStationsDao;
    } else {
      synchronized(this) {
        if(prePaidStationsDao == null) {
          prePaidStationsDao = new CustomerProfileDaoImpl(this);
        }
        return prePaidStationsDao;
      }
    }
  }

  @Override
  public ContractServiceDao getOrderDao() {
    // Returns the PredefinedContractDaoImpl kept in contractPrimaryGroupDao, typed as
    // ContractServiceDao to match the converter entry.
    if (contractPrimaryGroupDao != null) {
      return contractPrimaryGroupDao;
    } else {
      synchronized(this) {
        if(contractPrimaryGroupDao == null) {
          contractPrimaryGroupDao = new PredefinedContractDaoImpl(this);
        }
        return contractPrimaryGroupDao;
      }
    }
  }

  @Override
  public PrePaidStationsDao getMemberDao() {
    // Returns the PrePaidStationsDaoImpl kept in predefinedContractDao, built once under the
    // database lock.
    if (predefinedContractDao != null) {
      return predefinedContractDao;
    } else {
      synchronized(this) {
        if(predefinedContractDao == null) {
          predefinedContractDao = new PrePaidStationsDaoImpl(this);
        }
        return predefinedContractDao;
      }
    }
  }

  @Override
  public OperatorDao getKeyDao() {
    // Returns the OperatorDaoImpl kept in cashDao, built once under the database lock.
    if (cashDao != null) {
      return cashDao;
    } else {
      synchronized(this) {
        if(cashDao == null) {
          cashDao = new OperatorDaoImpl(this);
        }
        return cashDao;
      }
    }
  }

  @Override
  public PinCashDao getTimestampedLabelDao() {
    // Returns the PinCashDaoImpl kept in contractTypeDao, built once under the database lock.
    if (contractTypeDao != null) {
      return contractTypeDao;
    } else {
      synchronized(this) {
        if(contractTypeDao == null) {
          contractTypeDao = new PinCashDaoImpl(this);
        }
        return contractTypeDao;
      }
    }
  }

  @Override
  public RemoteSettingsDao getQueueDao() {
    // Returns the RemoteSettingsDaoImpl kept in remoteSettingsDao, built once under the database
    // lock.
    if (remoteSettingsDao != null) {
      return remoteSettingsDao;
    } else {
      synchronized(this) {
        if(remoteSettingsDao == null) {
          remoteSettingsDao = new RemoteSettingsDaoImpl(this);
        }
        return remoteSettingsDao;
      }
    }
  }

  @Override
  public SelectedAcademyDao getTemplateDao() {
    // Returns the SelectedAcademyDaoImpl kept in contractSubGroupDao; like the other getters, a
    // second call gets the same instance back.
    if (contractSubGroupDao != null) {
      return contractSubGroupDao;
    } else {
      synchronized(this) {
        if(contractSubGroupDao == null) {
          contractSubGroupDao = new SelectedAcademyDaoImpl(this);
        }
        return contractSubGroupDao;
      }
    }
  }
}
