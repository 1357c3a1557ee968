/*
 * Checks two rules of the profile library against hand-built JSON, using Robolectric for the
 * Android context. The first test builds a PLDataRepository from a card description whose profile
 * dates are set relative to today, gives it a four-profile catalogue, and compares the external
 * ids that getRequestableProfiles returns. The second test builds ProfileRequestData objects from
 * profiles with and without document requirements. It then flips entries in the request's
 * documents map to show that a mandatory document counts as missing until it is marked uploaded,
 * and again once it is unmarked.
 */
package co.evmetec.profilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import co.evmetec.profilelibrary.network.EvmeTecCardDesc;
import co.evmetec.profilelibrary.network.PLPAPIRestClient;
import co.evmetec.profilelibrary.network.ProfilesResponse;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the request screens rest on: which profiles can be requested, which documents are missing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    /**
     * One Gson instance is shared by the tests and the profile helper to turn JSON strings into
     * the library's response and card types.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void cardProfilesAreOfferedAgainWithin20DaysOfExpiry() {
        // Profile 19 expires on the card in 10 days and profile 4 in 60 days; inDays computes both
        // dates from today, so the case does not drift as the calendar moves.
        String card = "{\"card_serial\":1,\"environment\":{\"profile1\":{\"code\":19,\"date_only\":\"" + inDays(10)
                + "\"},\"profile2\":{\"code\":4,\"date_only\":\"" + inDays(60) + "\"}},\"contracts\":[],\"events\":[]}";
        // The device id is written into Settings.Secure before the rest client is built from the
        // same application, so any read of ANDROID_ID during construction finds a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PLDataRepository repository = new PLDataRepository(new PLPAPIRestClient(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1/", "token"), "bucket/", GSON.fromJson(card, EvmeTecCardDesc.class), null);
        // The catalogue offers four profiles, each with no basic requirements and null group
        // requirements.
        repository.setProfiles(Arrays.asList(profile("0", "[]", "null"), profile("19", "[]", "null"),
                profile("4", "[]", "null"), profile("30", "[]", "null")));
        List<String> offered = new ArrayList<>();
        for (ProfilesResponse.Profile profile : repository.getRequestableProfiles()) {
            offered.add(profile.getExternalId());
        }
        // Of the four, 19 is offered because its card date is 10 days away, inside the 20-day
        // window; 4 is held with 60 days left and is left out; 30 is not on the card and is
        // offered; 0 is not among those offered.
        assertEquals(Arrays.asList("19", "30"), offered);
    }

    @Test
    public void documentsAreMissingUntilUploadedAndAgainOnceDeleted() {
        // With an empty requirements array there is nothing to upload, so the check passes at
        // once.
        assertTrue(new ProfileRequestData(profile("4", "[]", "null"), null).getAllRequiredFieldsIsNotEmpty());

        String document = "{\"field_name\":\"proof\",\"is_mandatory\":true,\"type\":{\"description\":\"document\"}}";
        String optional = "{\"field_name\":\"extra\",\"is_mandatory\":false,\"type\":{\"description\":\"document\"}}";
        ProfileRequestData request = new ProfileRequestData(profile("30", "[" + document + "," + optional + "]", "null"), null);
        assertFalse(request.getAllRequiredFieldsIsNotEmpty());
        // Only the mandatory document is reported missing; the optional "extra" never appears in
        // the list.
        assertEquals(Arrays.asList("proof"), request.getMissingFiles());
        // The map from getAllDocsRequiredList is the request's live state: setting "proof" to true
        // satisfies the check, and setting it back to false makes it missing again.
        request.getAllDocsRequiredList().put("proof", true);
        assertTrue(request.getAllRequiredFieldsIsNotEmpty());
        request.getAllDocsRequiredList().put("proof", false);
        assertEquals(Arrays.asList("proof"), request.getMissingFiles());
    }

    /**
     * The id and external_id both take externalId; requirements and groups are pasted in as raw
     * JSON, so "[]" and "null" stay JSON literals.
     */
    private static ProfilesResponse.Profile profile(String externalId, String requirements, String groups) {
        return GSON.fromJson("{\"id\":\"" + externalId + "\",\"external_id\":\"" + externalId + "\",\"basic_requirements\":"
                + requirements + ",\"groups_requirements\":" + groups + "}", ProfilesResponse.Profile.class);
    }

    private static String inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is, so the date parses
        // the same on any machine.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date.getTime());
    }
}
