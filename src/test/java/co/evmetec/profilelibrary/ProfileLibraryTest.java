/*
 * Runs the profile library against an in-process StandInServer that is started before each test
 * and stopped after it. The server's catalogue gets one extra profile with a group and a document.
 * The test signs in over HTTP, taking the SMS code from standard output, and before each launch it
 * fills the ProfileSDK singleton with those credentials and a card description. The tests then
 * drive ProfileActivity's navigation, popups and dialogs and check the result code it finishes
 * with. Because the server and network calls run apart from the UI, every step waits through
 * waitFor, which idles the main looper until a condition holds.
 */
package co.evmetec.profilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import co.evmetec.profilelibrary.network.EvmeTecCardDesc;
import co.evmetec.profilelibrary.network.PLRKRestClient;
import co.evmetec.profilelibrary.network.RKCredentials;
import co.evmetec.profilelibrary.ui.main.MyDatePickerDialog;
import co.evmetec.profilelibrary.ui.main.ProfileActivity;
import co.evmetec.rksdk.settings.FlavorSettings;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The profile library as the app starts it (Splash's ProfileSDK calls, then ProfileActivity),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts: the list bolds the searched text with rubik_bold's style
public class ProfileLibraryTest {
    /**
     * The same serial goes into the card description in launch and into the earlier request's
     * "ravkav_number", so the server matches that request to this card.
     */
    private static final long CARD_SERIAL = 1234567L;
    /**
     * The extra profile has four mandatory basic fields (ID number, date of birth, gender,
     * residential settlement), which become the four form rows in that order, plus one group,
     * "Periphery town", whose single field is a document.
     */
    private static final String PERIPHERY = "{\"display_order\":4,\"id\":\"30\",\"name\":\"Periphery resident\","
            + "\"discount_percent\":25,\"external_id\":\"30\",\"basic_requirements\":["
            + field(3, "id_number", "ID number", "id", "string") + "," + field(5, "date_of_birth", "Date of birth", "date", "date")
            + "," + field(7, "gender", "Gender", "gender", "gender") + ","
            + field(6, "residential_settlement", "Residential settlement", "list", "string") + "],"
            + "\"groups_requirements\":[{\"title\":\"Periphery town\",\"id\":1,\"requirements\":["
            + field(8, "residence_proof", "Proof of residence", "document", "url") + "]}]}";
    /**
     * The server's base URL from start; post and the REST client in the eligibility test build
     * their URLs on it.
     */
    private String base;
    /**
     * Set by signIn before each test; launch hands it to ProfileSDK, so a test that replaces it
     * must do so before calling launch.
     */
    private RKCredentials credentials;

    @Before
    public void startServer() throws Exception {
        // the stand-in's catalogue, with one more profile that has a group, a document and picked fields
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(StandInServer.DEFAULT_DATA))).getAsJsonObject();
        data.getAsJsonArray("profiles").add(JsonParser.parseString(PERIPHERY));
        Path dataFile = Files.createTempFile("profile-data", ".json");
        Files.writeString(dataFile, data.toString());
        base = StandInServer.start(0, dataFile);
        // Signing in needs the running server, so it comes after start.
        credentials = signIn("0501234567");
        // a device has an ANDROID_ID, which the RK client sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test starts it again with fresh data.
        StandInServer.stop();
    }

    @Test
    public void unauthorizedShowsLogoutDialog() {
        // Credentials the server never issued, so the activity's first request is refused.
        credentials = new RKCredentials("not-issued", "secret");
        ActivityController<ProfileActivity> controller = launch(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title is compared with the library's own auth-error string.
        assertEquals(getString(R.string.sdk_logout_and_restart_auth_error_text),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button finishes the activity with RESULT_CANCELED.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void eligibilityListsCardAndServerProfilesAndOpensWhoIsEligible() throws Exception {
        // a request for "Senior citizen" already waits on the server for this card
        Map<String, Object> earlier = new HashMap<>();
        // The serial is sent as a string under "ravkav_number".
        earlier.put("ravkav_number", String.valueOf(CARD_SERIAL));
        // The client gets the same "services/mot/" path that launch sets on ProfileSDK, so the
        // request goes to the API the activity reads.
        new PLRKRestClient(RuntimeEnvironment.getApplication(), base + "services/mot/", credentials.getToken(),
                credentials.getUserSecret()).getApi().requestNewProfile(earlier, "4").execute();

        // The card carries profile code 19 until 2030-01-02, which the list shows as "Valid until
        // 02-01-2030", in day-month-year order.
        ProfileActivity activity = launch("{\"code\":19,\"date_only\":\"2030-01-02\"}").get();
        RecyclerView list = activity.findViewById(R.id.profiles_recycler);
        // Two rows are expected: the card's own profile first, then the server's pending request.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Student", rowText(list, 0, R.id.profile_name));
        assertEquals("Valid until 02-01-2030", rowText(list, 0, R.id.details_title));
        assertEquals("Senior citizen", rowText(list, 1, R.id.profile_name));
        assertEquals("pending", rowText(list, 1, R.id.details_title));

        // the card's active profile and the pending request are not offered again
        activity.findViewById(R.id.submit_request_wrapper).performClick();
        RecyclerView offered = popupView().findViewById(R.id.select_profile_recycler);
        // Of the catalogue, only "Periphery resident" is left to offer here.
        waitFor(() -> offered.getChildCount() == 1);
        assertEquals("Periphery resident", rowText(offered, 0, R.id.select_profile_name));
        // Cancelling closes the popup before the next button is pressed.
        popupView().findViewById(R.id.select_profile_cancel).performClick();

        activity.findViewById(R.id.who_is_eligible_wrapper).performClick();
        // "Who is eligible" moves to the web view fragment, which must load
        // WebUrls.whoIsEligibleUrl.
        waitFor(() -> destination(activity) == R.id.webViewFragment);
        assertEquals(WebUrls.whoIsEligibleUrl, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void requestWithGroupFieldsAndDocumentIsSentAndConfirmed() throws Exception {
        // Camera permission is granted up front, so a permission check in the document step passes
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileActivity activity = launch(null).get();
        View newRequest = activity.findViewById(R.id.submit_request_wrapper);
        // The new-request button is not clickable until loading ends, so pressing it earlier would
        // do nothing.
        waitFor(newRequest::isClickable);
        newRequest.performClick();
        // The profile is picked first; because it has a group, a second popup follows for choosing
        // the group.
        pick(R.id.select_profile_recycler, R.id.select_profile_name, "Periphery resident", R.id.select_profile_continue);
        pick(R.id.group_requirements_recycler, R.id.select_profile_name, "Periphery town", R.id.group_requirements_continue);
        waitFor(() -> destination(activity) == R.id.ProfileSubmitRequestTextsFragment);

        // rows: ID number, date of birth, gender, residential settlement
        RecyclerView form = activity.findViewById(R.id.edit_details_recycler);
        // The form is complete only when all four rows are bound.
        waitFor(() -> form.getChildCount() == 4);
        View proceed = activity.findViewById(R.id.continue_wrapper);
        // An empty ID number is refused, and the error shows on its input layout.
        proceed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill in ID number", String.valueOf(inputLayout(form, 0).getError()));
        // "123456789" is refused and "123456782", which differs only in the last digit, is
        // accepted; after the refusal the form stays on the same destination.
        input(form, 0).setText("123456789");
        proceed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ID number is not valid", String.valueOf(inputLayout(form, 0).getError()));
        assertEquals(R.id.ProfileSubmitRequestTextsFragment, destination(activity));
        input(form, 0).setText("123456782");

        // The date picker is accepted with its preset date.
        input(form, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDatePickerDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input(form, 2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Female", input(form, 2).getText().toString());

        // Tapping the settlement row opens a list screen with three entries; typing "dim" leaves
        // one, which is then chosen, bringing the form back.
        input(form, 3).performClick();
        waitFor(() -> destination(activity) == R.id.profileSubmitRequestTextListFragment);
        ListView towns = activity.findViewById(R.id.list);
        waitFor(() -> towns.getAdapter() != null && towns.getAdapter().getCount() == 3);
        ((TextView) activity.findViewById(R.id.details_field_input)).setText("dim");
        waitFor(() -> towns.getAdapter().getCount() == 1);
        towns.performItemClick(null, 0, 0);
        waitFor(() -> destination(activity) == R.id.ProfileSubmitRequestTextsFragment);

        // Continuing leads to the documents step, which has one row for the group's document.
        activity.findViewById(R.id.continue_wrapper).performClick();
        waitFor(() -> destination(activity) == R.id.ProfileSubmitRequestFragment2);
        RecyclerView docs = activity.findViewById(R.id.docs_recycler);
        waitFor(() -> docs.getChildCount() == 1);
        // Tapping the row starts an activity for a result. The test writes a small PDF under the
        // app's external pictures directory, shares it through the library's FileProvider
        // authority and delivers that URI as the result.
        docs.getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "proof.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 proof of residence".getBytes(StandardCharsets.UTF_8));
        Uri picked = FileProvider.getUriForFile(activity, activity.getPackageName() + ".rkprofilelibfileprovider", pdf);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The delete button becomes visible only once the document is attached.
        waitFor(() -> docs.getChildAt(0).findViewById(R.id.delete_doc).getVisibility() == View.VISIBLE);

        // Continuing asks for confirmation in an alert; accepting it sends the request and leads
        // to the confirmed screen, whose done button finishes with RESULT_CONFIRMED.
        activity.findViewById(R.id.continue_wrapper).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> destination(activity) == R.id.ProfileRequestConfirmedFragment);
        activity.findViewById(R.id.profile_request_confirm_action_done).performClick();
        assertEquals(ProfileSDK.RESULT_CONFIRMED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preApprovedStudentWithPassportIsApproved() {
        // "Student" has no group, so choosing it goes straight to the form.
        ProfileActivity activity = launch(null).get();
        View newRequest = activity.findViewById(R.id.submit_request_wrapper);
        waitFor(newRequest::isClickable);
        newRequest.performClick();
        pick(R.id.select_profile_recycler, R.id.select_profile_name, "Student", R.id.select_profile_continue);
        waitFor(() -> destination(activity) == R.id.ProfileSubmitRequestTextsFragment);

        // rows: first name, last name, ID or passport, academic institute
        RecyclerView form = activity.findViewById(R.id.edit_details_recycler);
        waitFor(() -> form.getChildCount() == 4);
        input(form, 0).setText("Dana");
        input(form, 1).setText("Levi");
        // Choosing the passport option first lets the third row take "AB123456", which has
        // letters.
        form.getChildAt(2).findViewById(R.id.radio_passport).performClick();
        input(form, 2).setText("AB123456");
        input(form, 3).performClick();
        waitFor(() -> destination(activity) == R.id.profileSubmitRequestTextListFragment);
        // institutes are found by any part of their name
        ListView institutes = activity.findViewById(R.id.list);
        // The institute list starts with three entries; "univ" matches two, and position 1 of the
        // filtered list is "Hebrew University of Jerusalem".
        waitFor(() -> institutes.getAdapter() != null && institutes.getAdapter().getCount() == 3);
        ((TextView) activity.findViewById(R.id.details_field_input)).setText("univ");
        waitFor(() -> institutes.getAdapter().getCount() == 2);
        institutes.performItemClick(null, 1, 1);
        waitFor(() -> destination(activity) == R.id.ProfileSubmitRequestTextsFragment);
        // The form is read again after coming back, and the test waits until its four rows are
        // bound before reading the chosen institute.
        RecyclerView shown = activity.findViewById(R.id.edit_details_recycler);
        waitFor(() -> shown.getChildCount() == 4);
        assertEquals("Hebrew University of Jerusalem", input(shown, 3).getText().toString());

        activity.findViewById(R.id.continue_wrapper).performClick();
        // With these details the request is approved at once, with no document step, and done
        // finishes with RESULT_APPROVED.
        waitFor(() -> destination(activity) == R.id.profileRequestApprovedFragment);
        activity.findViewById(R.id.profile_request_confirm_action_done).performClick();
        assertEquals(ProfileSDK.RESULT_APPROVED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /** In the popup shown last: checks the row named so, then presses the button. */
    private static void pick(int listId, int nameId, String name, int buttonId) {
        // Rows are matched by the text in nameId, and every matching row is clicked. Only bound
        // children are searched, so the row must be on screen.
        View popup = popupView();
        RecyclerView list = popup.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(rowText(list, i, nameId))) {
                list.getChildAt(i).findViewById(R.id.select_profile_wrapper).performClick();
            }
        }
        // The button is pressed after the rows are checked, and the main looper is idled so the
        // next popup or destination is already shown.
        popup.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The layout that shows a row's validation error.
     */
    private static TextInputLayout inputLayout(RecyclerView form, int row) {
        return form.getChildAt(row).findViewById(R.id.details_field_input_layout);
    }

    /**
     * The text field of the form row at that index.
     */
    private static EditText input(RecyclerView form, int row) {
        return form.getChildAt(row).findViewById(R.id.details_field_input);
    }

    /**
     * The row index is a child position among bound views, which matches the adapter position only
     * while the list is not scrolled.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int destination(ProfileActivity activity) {
        // The current destination id of the navigation controller inside the activity's nav host
        // fragment.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getNavController().getCurrentDestination().getId();
    }

    /** The content of the popup window shown last. */
    private static View popupView() {
        // Popups are found through the application's shadow, so this is the popup shown most
        // recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Every ProfileSDK value is set before setupRepo and before the activity is built, so the
     * repository and the activity see this test's credentials and card. A null profile1 leaves the
     * environment as "{}", giving a card with no active profile; otherwise it is wrapped as
     * {"profile1":...}. Contracts and events are always empty.
     */
    private ActivityController<ProfileActivity> launch(String profile1) {
        Context context = RuntimeEnvironment.getApplication();
        FlavorSettings flavor = new FlavorSettings();
        ProfileSDK.INSTANCE.setBaseUrl(flavor.getUrl() + "services/mot/");
        ProfileSDK.INSTANCE.setExternalRkCredentials(credentials);
        String environment = profile1 == null ? "{}" : "{\"profile1\":" + profile1 + "}";
        ProfileSDK.INSTANCE.setCardDesc(new Gson().fromJson("{\"card_serial\":" + CARD_SERIAL
                + ",\"environment\":" + environment + ",\"contracts\":[],\"events\":[]}", EvmeTecCardDesc.class));
        ProfileSDK.INSTANCE.setAwsPhotoBucket(flavor.getAwsPhotoBucketProfileLib());
        ProfileSDK.INSTANCE.setNotificationPhone("0501234567");
        ProfileSDK.INSTANCE.setupRepo(context);
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class)).setup();
        // setup runs the activity through to resumed, and the looper is idled so its first posted
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Signs in as the app does: the SMS code is read from the stand-in's log. */
    private RKCredentials signIn(String phone) throws Exception {
        // Standard output is copied into a buffer while still reaching the console, and it is
        // restored in finally even if the request throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        try {
            post("users", "{\"cc\":\"972\",\"phone\":\"" + phone + "\"}");
        } finally {
            System.setOut(out);
        }
        // The code is the digits after "your code is" in the captured output; if that line is
        // missing the sign-in fails here.
        Matcher code = Pattern.compile("your code is (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
        assertTrue(code.find());
        // The code is posted to "tokens", and the reply's "data" object holds the token and the
        // user secret.
        JsonObject data = post("tokens", "{\"cc\":\"972\",\"phone\":\"" + phone + "\",\"code\":\"" + code.group(1) + "\"}")
                .getAsJsonObject("data");
        return new RKCredentials(data.get("token").getAsString(), data.get("user_secret").getAsString());
    }

    private JsonObject post(String path, String body) throws Exception {
        // Posts the JSON body and parses the reply as a JSON object. For an error status
        // HttpURLConnection's getInputStream throws, so a refused request fails the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Builds one mandatory requirement whose regex "/^.+$/" accepts any non-empty text, so values
     * are refused only by checks beyond the regex.
     */
    private static String field(int id, String name, String description, String type, String dataType) {
        return "{\"id\":" + id + ",\"field_name\":\"" + name + "\",\"description\":\"" + description
                + "\",\"is_mandatory\":true,\"type\":{\"description\":\"" + type + "\",\"data_type\":\""
                + dataType + "\",\"validation_regex\":\"/^.+$/\"}}";
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Checks the condition at most every 20 ms for up to 20 seconds. Each round idles the main
     * looper and then sleeps so that server and network threads can move on. A last idle after
     * success runs whatever the change posted, and an interrupt is turned into a failing
     * assertion.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends each byte to both streams, console first. Only the single-byte write is overridden, so
     * OutputStream's array writes reach both streams one byte at a time.
     */
    private static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
