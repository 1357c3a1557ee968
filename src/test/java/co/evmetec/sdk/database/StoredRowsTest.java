/*
 * Writes one row into each of several small tables of an in-memory HODatabase and reads it back
 * through its DAO. The tables are remote settings, code entries, a timestamped label, a receipt
 * template and timed notes. The checks cover unit conversion, default values, missing keys
 * returning null and the account DAO's clear.
 */
package co.evmetec.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import co.evmetec.sdk.database.entity.CodeEntry;
import co.evmetec.sdk.database.entity.ReceiptTemplate;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.database.entity.TimedNote;
import co.evmetec.sdk.database.entity.TimestampedLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The single rows the app keeps beside the catalogue: remote settings, operators, the cash PIN,
 * the selected academy and the cache notes.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredRowsTest {

    @Test
    public void rowsAreWrittenAndReadBack() {
        // One database serves the whole test and is closed at its end.
        HODatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), HODatabase.class)
                .allowMainThreadQueries().build();

        RemoteSettingsEntity settings = new RemoteSettingsEntity();
        settings.kioskCashCodeValidationIntervalMinutes = 5;
        settings.setLeoCouponsActivated(true);
        database.getQueueDao().insert(settings);
        RemoteSettingsEntity readSettings = database.getQueueDao().get();
        // The interval is stored in minutes and read in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(300000, readSettings.getKioskCashCodeValidationIntervalms());
        assertTrue(readSettings.isLeoCouponsActivated());
        // A field that was never set reads back as null.
        assertNull(readSettings.rkContractCancelDays);

        CodeEntry operator = new CodeEntry();
        operator.code = 3;
        operator.label = "Egged";
        operator.version = 0xFF00FF00;
        database.getKeyDao().insertAll(List.of(operator));
        assertEquals("Egged", database.getKeyDao().findByCode(3).label);
        assertEquals(0xFF00FF00, database.getKeyDao().findByCode(3).version);
        // Looking up a code with no row returns null.
        assertNull(database.getKeyDao().findByCode(4));

        database.getTimestampedLabelDao().insert(new TimestampedLabel("1234"));
        TimestampedLabel cash = database.getTimestampedLabelDao().get();
        assertEquals("1234", cash.label);
        assertFalse(cash.isPending);
        // The constructor leaves the label not pending and stamps a positive creation time.
        assertTrue(cash.createdAt > 0);

        ReceiptTemplate academy = new ReceiptTemplate();
        academy.pageNumber = 12;
        academy.header = "Technion";
        academy.footer = "Haifa";
        database.getTemplateDao().insertTemplate(academy);
        assertEquals("Technion", database.getTemplateDao().getTemplate().header);
        assertEquals(12, database.getTemplateDao().getTemplate().pageNumber);

        TimedNote note = new TimedNote("agencies2.json");
        note.startTime = 10;
        note.endTime = 20;
        note.note = "etag-1";
        database.getAccountDao().insert(note);
        assertEquals(20, database.getAccountDao().getTimedNote("agencies2.json").endTime);
        // clear() removes the notes, so the same key then reads null.
        database.getAccountDao().clear();
        assertNull(database.getAccountDao().getTimedNote("agencies2.json"));
        database.close();
    }
}
