/*
 * Reads the card image file through the Pax path, using the NeptuneLite DAL's internal contactless
 * reader. It checks what RavKavReader leaves in the shared CalypsoApp storage: the serial, the
 * environment and holder fields, the contracts and counters, the events, the generated server
 * description, and the raw dump. The image path travels through the "pax.card" system property.
 * The property is set before each read and cleared after each test, and the results are read back
 * from the singleton. Further cases cover an event record whose first byte is altered and an image
 * with no Rav-Kav application, which must fail at select.
 */
package co.evmetec.ravkavlib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.EvmeTecCardDesc;
import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.ravkavlib.core.RavKavCardStorage;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.dal.entity.EPiccType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

/**
 * Reads stubs/cards/ravkav.json through the Pax path: RavKavReader, PaxCardReader, PaxSendReceive,
 * the Pax stand-in's contactless reader.
 */
public class PaxCardReadTest {
    private static final String IMAGE = "stubs/cards/ravkav.json";

    /**
     * Returns UTC midnight of the given date in epoch milliseconds; for example, day(2030, 1, 14)
     * is the value the environment end date must equal exactly.
     */
    private static long day(int y, int m, int d) {
        return LocalDate.of(y, m, d).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * The property must be set before the reader runs, because the card is found through it. The
     * result comes from the CalypsoApp singleton rather than from readCard, so each read replaces
     * what earlier tests left there.
     */
    private static RavKavCardStorage read(String image) throws RavKavReadException {
        System.setProperty("pax.card", image);
        PaxCardWrapper<?> wrapper = new PaxCardWrapper<>(NeptuneLiteUser.getInstance().getDal(null).getPicc(EPiccType.INTERNAL));
        new RavKavReader().readCard(wrapper);
        return CalypsoApp.getInstance().getRavKavCardStorage();
    }

    /**
     * Clearing the property after each test keeps a later test from finding an image it did not
     * present.
     */
    @After
    public void removeCard() {
        System.clearProperty("pax.card");
    }

    @Test
    public void readsTheCardImageIntoTheSharedStorage() throws Exception {
        RavKavCardStorage storage = read(IMAGE);

        assertEquals(Long.valueOf(1234567890L), storage.getCardSerial());
        RavKavEnvironment env = storage.getEnvironment();
        assertEquals(376, env.EnvCountryId);
        assertEquals(12345678L, env.EnvApplicationNo);
        assertEquals(day(2030, 1, 14), env.EnvEndDate);
        assertEquals(123456789, env.HolderNumber);
        assertEquals(day(1980, 3, 15), env.HolderBirthDate);
        assertEquals(5, env.HolderProf1Code);
        assertEquals(day(2029, 8, 31), env.HolderProf1Date);
        // A profile date of 0 marks an empty second profile slot; the description test below shows
        // it becomes a null profile2.
        assertEquals(0, env.HolderProf2Date);

        ArrayList<RavKavContract> contracts = storage.getContracts();
        // The image holds eight contract slots; only the first three are authenticated, and slot 3
        // (index 3) is not.
        assertEquals(8, contracts.size());
        RavKavContract stored = contracts.get(0);
        assertTrue(stored.contractAuthenticated);
        assertEquals(11, stored.EttCode);
        assertEquals(101, stored.Predefined);
        assertEquals(2, stored.ContractProvider);
        assertEquals(day(2026, 12, 1), stored.contractValidityStartDateMs);
        // End dates are stored as the last millisecond of the final valid day: day(2029, 6, 1) - 1
        // is 2029-05-31 23:59:59.999, which the description writes as "2029-05-31".
        assertEquals(Long.valueOf(day(2029, 6, 1) - 1), stored.contractValidityEndDateOrDurationEndDateInMs);
        RavKavContract season = contracts.get(1);
        assertEquals(24, season.EttCode);
        // The season contract carries customer profile 5, the same code as the holder's first
        // profile.
        assertEquals(5, season.getContractCustomerProfileOr0());
        assertEquals(2, season.Contract_Ticket_Type);
        assertEquals(Long.valueOf(day(2029, 12, 31) - 1), season.contractValidityEndDateOrDurationEndDateInMs);
        assertEquals(Long.valueOf(day(2025, 7, 1) - 1), contracts.get(2).contractValidityEndDateOrDurationEndDateInMs);
        assertFalse(contracts.get(3).contractAuthenticated);
        // Counters are read by 1-based slot: slot 1 holds 10 and slot 2 holds 0.
        assertEquals(10, storage.getCounterValueFor(1));
        assertEquals(0, storage.getCounterValueFor(2));

        ArrayList<RavKavEvent> events = storage.getEventsAndSpecialEvents();
        // The storage keeps all ten events and special events, while the description sent to the
        // server carries only two.
        assertEquals(10, events.size());
        RavKavEvent last = storage.getLastEvent();
        assertEquals(2, last.EventServiceProvider);
        assertEquals(1, last.EventContractPointer);
        assertEquals(1, last.EventCode);
        assertEquals(1, last.EventCodeTransportMean);
        // 8:30 is 510 minutes past midnight, times 60,000 milliseconds per minute, added to UTC
        // midnight of 2026-12-10.
        assertEquals(day(2026, 12, 10) + (8 * 60 + 30) * 60_000L, last.EventDateTimeStamp);
        assertEquals(123, last.EventPlace);
        assertEquals(480, last.EventLine);
        assertEquals(550, last.eventTicket.DebitAmount);
        assertEquals(14, last.EventBestContractPriority[2]);
        assertEquals(13, events.get(1).EventCode);
        assertFalse(storage.isCardBlocked());
    }

    @Test
    public void sendsTheServerTheDescriptionAndDumpOfTheSameRead() throws Exception {
        read(IMAGE);

        // The description is generated after the read from the same storage the first test
        // inspects.
        EvmeTecCardDesc desc = CalypsoApp.getInstance().getRavKavCardStorage().generateCardDesc();
        assertEquals(Long.valueOf(1234567890L), desc.cardSerial);
        assertEquals("1980-03-15", desc.environment.birthDate);
        assertEquals(5, desc.environment.profile1.code);
        // Because the holder's second profile date is 0, no profile2 object is produced.
        assertNull(desc.environment.profile2);
        // Only the three authenticated contracts reach the description, compared with eight slots
        // in storage.
        assertEquals(3, desc.contracts.size());
        EvmeTecCardDesc.Contract stored = desc.contracts.get(0);
        assertEquals(10, stored.counterValue);
        assertEquals(4, stored.eventBcp);
        assertEquals("2026-12-01", stored.startDate);
        assertEquals("2029-05-31", stored.endDate);
        assertFalse(desc.contracts.get(2).eventBcpValid);
        assertEquals(2, desc.events.size());

        EvmeTecCardDump dump = CalypsoApp.getInstance().getCardDumpEvmeTec();
        JsonObject image = JsonParser.parseString(new String(Files.readAllBytes(new File(IMAGE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The dump must serialise back to exactly the JSON of the image file, field for field, so
        // the read neither loses nor adds data.
        assertEquals(image, new Gson().toJsonTree(dump));
    }

    @Test
    public void anEventOfAnotherVersionIsDecodedToo() throws Exception {
        File image = File.createTempFile("event-version-1", ".json");
        image.deleteOnExit();
        String card = new String(Files.readAllBytes(new File(IMAGE).toPath()), StandardCharsets.UTF_8);
        // String.replace changes the leading "00" of the events hex to "20" in the copy only; the
        // test expects version 1 while the service provider and priorities decode as before.
        Files.write(image.toPath(), card.replace("\"events\": \"00", "\"events\": \"20").getBytes(StandardCharsets.UTF_8));

        RavKavEvent last = read(image.getPath()).getLastEvent();
        assertEquals(1, last.EventVersionNumber);
        assertEquals(2, last.EventServiceProvider);
        assertEquals(14, last.EventBestContractPriority[2]);
    }

    @Test
    public void aCardWithoutTheRavKavApplicationFailsToSelect() throws Exception {
        File image = File.createTempFile("no-ravkav", ".json");
        image.deleteOnExit();
        // This image has an id but no application data, so the read has nothing to select.
        Files.write(image.toPath(), "{\"rk_id\": 42}".getBytes(StandardCharsets.UTF_8));
        try {
            read(image.getPath());
            fail("read a card without the application");
        } catch (RavKavReadException e) {
            // The failure surfaces as a RavKavReadException carrying the select message, not as a
            // partly filled storage.
            assertEquals("fail send select application", e.getMessage());
        }
    }
}
