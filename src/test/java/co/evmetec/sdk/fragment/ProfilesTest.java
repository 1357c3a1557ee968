/*
 * Exercises profile flows from the card screen with a card image on the reader. These are student
 * renewal by ID or by the full form with academy and document photos, and the age-75 profile with
 * a cash or credit-card refund. They also include the war compensation options and the pre-profile
 * request, which hands off to another activity and returns. Each test opens the card screen,
 * prepares repository state, opens a screen through the navigator and follows the fragments with
 * shown(). The submit helpers repeat the submit click until an alert dialog shows, then press its
 * positive button. The camera feature and permission are granted before each test so that
 * photographs can be taken.
 */
package co.evmetec.sdk.fragment;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static co.evmetec.sdk.fragment.CardScreenHost.CARD;
import static co.evmetec.sdk.fragment.CardScreenHost.cardScreen;
import static co.evmetec.sdk.fragment.CardScreenHost.current;
import static co.evmetec.sdk.fragment.CardScreenHost.navigator;
import static co.evmetec.sdk.fragment.CardScreenHost.receipt;
import static co.evmetec.sdk.fragment.CardScreenHost.repository;
import static co.evmetec.sdk.fragment.CardScreenHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.StandInSignIn;
import co.evmetec.sdk.fragment.write.CardWriteContainerFragment;
import co.evmetec.sdk.fragment.write.PredefinedWriteFragment;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Student renewals, the age-75 profile with its refunds, war compensation and the pre-profile
 * request, from the card screen of a card on the Pax stand-in's reader, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The camera feature and permission are granted so that the document buttons can open the
        // camera fragment.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Clears the card and print properties so the next test starts with no card on the reader.
        CardScreenHost.removeCard();
    }

    @Test
    public void aStudentIdIsAutoApprovedAndWrittenAnEmptyIdIsRefused() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        expiredStudentProfile();
        navigator(card).showStudentWithIdCheck();
        StudentRenewalFragment student = shown(card, StudentRenewalFragment.class);
        View form = student.requireView();
        // Submitting with an empty ID number sets the field's error and keeps the same fragment in
        // front.
        form.findViewById(R.id.send_for_confirmation).performClick();
        assertTrue(((TextInputLayout) form.findViewById(R.id.id_number_layout)).isErrorEnabled());
        assertSame(student, current(card));

        ((EditText) form.findViewById(R.id.id_number)).setText("039337423");
        form.findViewById(R.id.send_for_confirmation).performClick();
        // Accepting the confirmation dialog sends the ID, which leads on to the write container.
        agree();
        shown(card, CardWriteContainerFragment.class);
    }

    @Test
    public void theFullStudentFormTakesTheAcademyAndPhotosThenGoesToTheStore() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        expiredStudentProfile();
        navigator(card).showStudentRenewal("039337423");
        StudentRenewalFragment2 student = shown(card, StudentRenewalFragment2.class);
        fill(student.requireView(), "Dana", "Levi", "05-03-2004");
        // Focusing the academy field opens the academy list.
        student.requireView().findViewById(R.id.academy).requestFocus();
        AcademySelectionFragment academies = shown(card, AcademySelectionFragment.class);
        android.widget.ListView list = academies.requireView().findViewById(R.id.academies_list);
        // The list counts as ready once its adapter holds three academies.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Clicking the first row's view picks that academy, and the flow returns to the form.
        list.getAdapter().getView(0, null, list).performClick();

        student = shown(card, StudentRenewalFragment2.class);
        // The academy field is filled after the return, so the test polls for the chosen name.
        waitFor(() -> "Tel Aviv University".equals(text(current(card), R.id.academy)));
        int[] documents = {R.id.button_identification, R.id.button_academic_confirmation, R.id.button_student_card, R.id.button_rav_kav_front};
        // Only the document buttons that the form currently shows are photographed.
        for (int document : documents) {
            if (current(card).requireView().findViewById(document).isShown()) {
                photograph(card, document);
            }
        }
        StudentRenewalFragment2 form = shown(card, StudentRenewalFragment2.class);
        // The submit click is repeated on each poll until a confirmation dialog is showing.
        waitFor(() -> {
            form.requireView().findViewById(R.id.send_for_confirmation).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        agree();
        shown(card, ContractStoreMainFragment.class);
        // The chosen academy is kept in the predefined repository's student data.
        assertEquals("Tel Aviv University", repository().getPredefinedRepo().getStudentData().academy.name);
    }

    @Test
    public void theAge75ProfileWithACashRefundIsWrittenABirthDateTooLateIsRefused() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        RenewalProfileFragment profile = age75Form(card, true);
        // Today minus 75 years plus 20 days makes the person 20 days short of 75, and the form
        // rejects that with the minimum-age error.
        Calendar notYet = Calendar.getInstance();
        notYet.add(Calendar.YEAR, -75);
        notYet.add(Calendar.DAY_OF_MONTH, 20);
        fill(profile.requireView(), "Moshe", "Cohen", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(notYet.getTime()));
        profile.requireView().findViewById(R.id.send_for_confirmation).performClick();
        TextInputLayout birthDate = profile.requireView().findViewById(R.id.birth_date_layout);
        assertEquals(card.getString(R.string.rksdk_apply_profile_error_min_age), String.valueOf(birthDate.getError()));

        ((EditText) profile.requireView().findViewById(R.id.birth_date)).setText("05-03-1948");
        // The same form is then submitted again after the birth date is changed.
        submitAge75(card);
        shown(card, RefundCashOrCreditFragment.class).requireView().findViewById(R.id.cash_action).performClick();
        CashRefundFragment cash = shown(card, CashRefundFragment.class);
        DigitCodeWidget code = cash.requireView().findViewById(R.id.digitCodeWidget);
        waitFor(code::isEnabled);
        // Each of the widget's first four children takes one digit of "1234". No confirm button is
        // pressed before the write screen is awaited.
        for (int i = 0; i < 4; i++) {
            ((EditText) code.getChildAt(i)).setText(String.valueOf("1234".charAt(i)));
        }
        shown(card, CardWriteContainerFragment.class);
        assertTrue(receipt().containsAll(Arrays.asList("Rav-Kav number 1234567890", "Refund method Charge cash ₪15.00")));
    }

    @Test
    public void theAge75ProfileWithACardRefundIsWritten() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        fill(age75Form(card, true).requireView(), "Moshe", "Cohen", "05-03-1948");
        submitAge75(card);
        java.io.File track = java.io.File.createTempFile("pax-mag", ".txt");
        java.nio.file.Files.write(track.toPath(), "%B4580000000000000^COHEN/MOSHE^2812101000000000000000000000000?\n;4580000000000000=28121010000000000000?\n".getBytes());
        // The card track is read from the file named by the "pax.mag" property.
        System.setProperty("pax.mag", track.getPath());
        try {
            shown(card, RefundCashOrCreditFragment.class).requireView().findViewById(R.id.credit_card_action).performClick();
            shown(card, CreditCardFragment.class);
            shown(card, CardWriteContainerFragment.class);
            assertTrue(receipt().containsAll(Arrays.asList("Credit card 0000", "Rav-Kav number 1234567890", "Refund method Charge credit ₪15.00")));
        } finally {
            // Cleared in finally so that a failed assertion leaves no card swipe behind for later
            // tests.
            System.clearProperty("pax.mag");
        }
    }

    @Test
    public void warCompensationTopsUpDaysOrStoredValueOrOpensTheDiscountStore() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        // Waits until the compensation data is loaded before opening its screen.
        waitFor(() -> repository().getWarCompensationRepository().getCompensation() != null);
        navigator(card).showWarCompensation();
        WarCompensationFragment compensation = shown(card, WarCompensationFragment.class);
        // The stored-value top-up option goes straight to the write container.
        compensation.requireView().findViewById(R.id.credit_value_topup_card_view).performClick();
        shown(card, CardWriteContainerFragment.class);

        // Popping the back stack returns to the compensation screen for the next option.
        card.getSupportFragmentManager().popBackStackImmediate();
        compensation = shown(card, WarCompensationFragment.class);
        // Picking a start date takes this option to the write container.
        compensation.onStartDateSelected(System.currentTimeMillis());
        shown(card, CardWriteContainerFragment.class);

        card.getSupportFragmentManager().popBackStackImmediate();
        shown(card, WarCompensationFragment.class).requireView().findViewById(R.id.discount_card_view).performClick();
        // The discount option opens the war-compensation store instead of a write.
        shown(card, ContractStoreWarCompensationFragment.class);
    }

    @Test
    public void anApprovedPreProfileRequestComesBackAndIsWritten() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        navigator(card).showNewScreen();
        PreProfileFragment preProfile = shown(card, PreProfileFragment.class);
        ((EditText) preProfile.requireView().findViewById(R.id.phone_number)).setText("0501234567");
        // Saving starts the profile library's activity for a result.
        preProfile.requireView().findViewById(R.id.action_save_continue).performClick();

        Intent profileLibrary = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("co.evmetec.profilelibrary.ui.main.ProfileActivity", profileLibrary.getComponent().getClassName());
        // Delivering result code 2 with no data brings the flow on to the predefined write.
        shadowOf(card).receiveResult(profileLibrary, 2, null);
        shown(card, PredefinedWriteFragment.class);
    }

    /** The card's expired student profile, chosen as the card screen chooses it before the renewal. */
    private static void expiredStudentProfile() {
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day, so the saved date lies a day in the past.
        repository().getPredefinedRepo().saveHorkProfile(new HORKProfileDate(19, new java.util.Date(System.currentTimeMillis() - 86_400_000L)));
    }

    /** The age-75 form as the card screen opens it after asking whether a refund is wanted. */
    private static RenewalProfileFragment age75Form(FragmentActivity card, boolean refund) throws Exception {
        // The refund check must report eligibility before the form opens; the flag passed in goes
        // to setOfflineMode as it is.
        assertTrue(StandInSignIn.await(repository().getProfileDataRepository().observeRefundCheck()).refundEligible);
        repository().getProfileDataRepository().setOfflineMode(refund);
        navigator(card).showProfileAge75();
        RenewalProfileFragment profile = shown(card, RenewalProfileFragment.class);
        ((EditText) profile.requireView().findViewById(R.id.id_number)).setText("039337423");
        return profile;
    }

    private static void submitAge75(FragmentActivity card) throws Exception {
        // The identification photo is taken first, then the form is submitted and its dialog
        // accepted.
        photograph(card, R.id.button_identification);
        RenewalProfileFragment form = shown(card, RenewalProfileFragment.class);
        waitFor(() -> {
            form.requireView().findViewById(R.id.send_for_confirmation).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        agree();
    }

    /** Taps the document, takes the picture on Robolectric's camera and approves it. */
    private static void photograph(FragmentActivity card, int document) throws Exception {
        // The form in front is looked up so its document button can be tapped.
        Fragment form = current(card);
        form.requireView().findViewById(document).performClick();
        NativeCameraFragment camera = shown(card, NativeCameraFragment.class);
        camera.requireView().findViewById(R.id.button_capture).performClick();
        waitFor(() -> camera.requireView().findViewById(R.id.approve_retry_buttons).getVisibility() == View.VISIBLE);
        camera.requireView().findViewById(R.id.button_approve).performClick();
        // Done once the front fragment is no longer the camera.
        waitFor(() -> current(card) != camera);
    }

    /**
     * Sets the name and birth-date fields by id; both the student form and the age-75 form are
     * filled this way.
     */
    private static void fill(View form, String firstName, String lastName, String birthDate) {
        ((EditText) form.findViewById(R.id.first_name)).setText(firstName);
        ((EditText) form.findViewById(R.id.last_name)).setText(lastName);
        ((EditText) form.findViewById(R.id.birth_date)).setText(birthDate);
    }

    private static String text(Fragment fragment, int id) {
        // Reads the field's current text as a plain string for comparison.
        return ((EditText) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static void agree() {
        // Takes the newest alert dialog and presses its positive button; callers use this only
        // after such a dialog is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
