/*
 * Collects first name, last name, birth date and ID number plus an identification photo, and
 * submits them through the profile data repository, accepting only birth dates at which the
 * applicant will be at least 75 within fourteen days. Tapping send validates every field and
 * requires every upload to be complete, then an agreement dialog leads to submitRenewal, which
 * converts the date and observes either the progress or the status stream depending on repository
 * readiness. The identification button opens the camera, asking for permission first if needed, or
 * previews a completed upload. Upload state lives in the repository and is drawn onto the
 * identification view by loadImages and observeImageUpload. The pending document type survives
 * recreation through the saved instance state.
 */
package co.evmetec.sdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.ApplyProfileRequestInfo;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.ProfileDataRepository;
import co.evmetec.sdk.repo.ResponseStatus;
import co.evmetec.sdk.repo.StudentRenewalStorageException;
import co.evmetec.sdk.repo.UploadDocument;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;


import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenewalProfileFragment extends Fragment implements DatePickerDialogCompat.DateSetListener {

    private static final String TAG = "RKApplyForProfileAge75";
    /**
     * Bundle key under which requestType is kept across recreation, so a permission result
     * delivered after recreation opens the camera for the right document.
     */
    private static final String KEY_PHOTO_REQUEST_TYPE = "requestType";

    /**
     * Document type for which the camera is opened once the camera permission is granted.
     */
    int requestType = 0;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is started; a denied permission is dropped with no message.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    openCamera(requestType);
                }
            });
    private RenewalViews views;
    /**
     * Format of the birth date text field, dd-MM-yyyy; shared by onDateSet, validation, the focus
     * handler and submit, and created in onCreate before any of them can run.
     */
    private SimpleDateFormat birthDateFormat;

    /**
     * Returns null before onViewCreated or once the views are gone, letting asynchronous callbacks
     * stop early.
     */
    @Nullable
    private ImageView getIdentificationView() {
        if (views == null) {
            return null;
        }
        return views.identificationButton;
    }

    public static RenewalProfileFragment newInstance() {
        Bundle bundle = new Bundle();
        RenewalProfileFragment renewalProfileFragment = new RenewalProfileFragment();
        renewalProfileFragment.setArguments(bundle);
        return renewalProfileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        birthDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        // Restores the document type saved by onSaveInstanceState; on a fresh start it stays 0.
        if (savedInstanceState != null) {
            requestType = savedInstanceState.getInt(KEY_PHOTO_REQUEST_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rksdk_apply_for_profile_age_75, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before bindListeners and loadImages, both of which dereference them.
        views = new RenewalViews(view);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.rksdk_suggest_profile_for_75_title);
        }

        bindListeners();
        loadImages();
    }

    /**
     * The picker's month is zero-based and Calendar.set also takes it zero-based, so no adjustment
     * is needed; for example 1948, 2, 5 is written as 05-03-1948.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (views == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        String newDate = birthDateFormat.format(calendar.getTime());
        views.birthDateInput.setText(newDate);
        // move focus to ID field
        views.idNumberInput.requestFocus();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PHOTO_REQUEST_TYPE, requestType);
    }

    DataRepository getRepositories() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Clears the preview and hides the approve/retry buttons before handing the same document type
     * back to openCamera.
     */
    private void retakePhoto(int requestType) {
        views.uploadedImageView.setImageDrawable(null);
        views.approveRetryContainer.setVisibility(View.GONE);

        openCamera(requestType);
    }

    /**
     * Only shows anything when the image file, named after the document's mimeType inside the
     * cached directory, exists; otherwise the preview stays hidden.
     */
    private void showImagePreview(UploadDocument uploadObject) {
        try {
            String cachedPath = getRenewalRepository().getCachedPath();
            File imageFile = new File(cachedPath, uploadObject.mimeType);
            if (!imageFile.exists()) {
                return;
            }

            views.approveRetryContainer.setVisibility(View.VISIBLE);
            // Listeners are rebound on each preview so retry reopens the camera for this
            // document's id.
            views.approveButton.setOnClickListener((v) -> clearUploadedImage());
            views.retryButton.setOnClickListener((v) -> retakePhoto(uploadObject.documentId));

            // Stays false when the EXIF orientation tag is absent or reading fails; a selected
            // document with no orientation tag is then drawn rotated 90 degrees.
            boolean isOrientationMeta = false;
            try {
                ExifInterface exifInterface = new ExifInterface(imageFile);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                isOrientationMeta = (orientation != ExifInterface.ORIENTATION_UNDEFINED);
                SdkLog.verbose(TAG, "orientationExifValue:" + orientation);
            } catch (IOException ioe) {
                SdkLog.warn(TAG, ioe);
            }

            if (!isOrientationMeta && uploadObject.selected) {
                // no orientation meta data: rotate the image by 90 degrees
                Picasso.get().load(imageFile).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).rotate(90).into(views.uploadedImageView);
            } else {
                // Both paths skip Picasso's memory and network caches, so a retaken photo written
                // to the same path is read again instead of shown from cache.
                Picasso.get().load(imageFile).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(views.uploadedImageView);
            }

        } catch (StudentRenewalStorageException renewalStorageException) {
            SdkLog.warn(TAG, renewalStorageException);
        }
    }

    /**
     * Codes 2, 3 and 301 each have their own handler and anything else goes to the general case;
     * all four handlers end in the same general error dialog.
     */
    private void handleSubmitError(ResponseStatus error) {
        switch (error.code) {
            case 2:
                showRetryError();
                break;
            case 3:
                showLimitError();
                break;
            case 301:
                showDuplicateError();
                break;
            default:
                showGeneralError();
                break;
        }
    }

    private void showRetryError() {
        showGeneralError();
    }

    private void showSubmitError() {
        // handles submit errors
        showGeneralError();
    }

    private void navigateToSuccessScreen() {
        new ScreenNavigator(getParentFragmentManager()).showCardScreen();
    }

    private void navigateToReview() {
        new ScreenNavigator(getParentFragmentManager()).showCardWriteStep();
    }

    private void showLimitError() {
        showGeneralError();
    }

    private void showDuplicateError() {
        showGeneralError();
    }

    /**
     * Shows the general error message with one positive button; the click callback does nothing,
     * so pressing it just closes the dialog.
     */
    private void showGeneralError() {
        new HODialogV2.Builder(getActivity(), 0)
                .setMessage(R.string.rksdk_general_error_message)
                .setPositiveButton(R.string.alert_max_cc_positive_button)
                .show(getParentFragmentManager(), "generalError", (tag, i) -> {
                });
    }

    /**
     * Used when the repository reports ready at submit time: hides the progress view on each
     * emission, ignores null, and goes to the card screen on success or the general error
     * otherwise.
     */
    private void observeSubmitResult() {

        views.progressView.setVisibility(View.VISIBLE);
        getRenewalRepository().observeProgress().observe(getViewLifecycleOwner(), responseStatus -> {
            views.progressView.setVisibility(View.GONE);

            if (responseStatus == null) {
                return;

            }
            if (responseStatus.success) {
                navigateToSuccessScreen();
            } else {
                showSubmitError();
            }
        });

    }

    /**
     * Used when the repository is not ready: success moves to the card write step, failure is
     * mapped by its code in handleSubmitError.
     */
    private void observeRenewalResponse() {

        views.progressView.setVisibility(View.VISIBLE);
        getRenewalRepository().observeStatus().observe(getViewLifecycleOwner(), responseStatus -> {
            views.progressView.setVisibility(View.GONE);

            if (responseStatus == null) {
                return;
            }

            if (responseStatus.success) {
                navigateToReview();
            } else {
                handleSubmitError(responseStatus);
            }

        });

    }

    /**
     * Reached only from the agreement dialog's positive button, after validateAndConfirm has
     * passed.
     */
    private void submitRenewal() {
        SdkLog.info(TAG, "submitConfirmed");
        ApplyProfileRequestInfo requestData = new ApplyProfileRequestInfo();
        requestData.firstName = views.firstNameInput.getText().toString();
        requestData.lastName = views.lastNameInput.getText().toString();
        requestData.personalId = views.idNumberInput.getText().toString();

        String birthDateFromUser = views.birthDateInput.getText().toString();

        try {
            // format date
            String dateFormat = "yyyy-MM-dd";
            // Converts the field from dd-MM-yyyy to yyyy-MM-dd, e.g. 05-03-1948 becomes
            // 1948-03-05; an unparsable date logs a warning and abandons the submit before
            // anything reaches the repository.
            Date parse = birthDateFormat.parse(birthDateFromUser);
            DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            if (parse != null) {
                requestData.birthDate = formatter.format(parse);
            }

        } catch (ParseException pe) {
            SdkLog.warn(TAG, pe);
            return;
        }

        // The request is handed over first and readiness is read after that call, which then picks
        // the stream to observe.
        getRenewalRepository().registerListener(requestData);

        if (getRenewalRepository().isReady()) {
            observeSubmitResult();
        } else {
            observeRenewalResponse();
        }
    }

    private ProfileDataRepository getRenewalRepository() {
        return getRepositories().getProfileDataRepository();
    }

    /**
     * observer uploadObject changes
     */
    private void observeImageUpload() {
        // Without pending uploads no observer is attached, so the identification view keeps what
        // loadImages drew.
        if (!getRenewalRepository().hasPendingUploads()) {
            return;
        }

        getRenewalRepository().observeUploadResult().observe(getViewLifecycleOwner(), (uploadResult) -> {
            if (uploadResult == null) {
                SdkLog.error(TAG, "uploadToAwsResponseRepo == null");
                return;
            }
            UploadDocument uploadObject = uploadResult.upload;
            if (uploadObject == null) {
                SdkLog.error(TAG, "uploadToAwsResponseRepo.uploadObject == null");
                return;
            }
            // The view is looked up on each emission because a result can arrive after the view is
            // destroyed; the null checks drop such late results.
            ImageView imageView = getIdentificationView();
            if (views == null) {
                return;
            }
            if (imageView == null) {
                return;
            }

            // Success and failure draw the drawable resource ids held in the document's pageNumber
            // and sizeKb fields, and the spinning animation started in loadImages is stopped
            // either way.
            if (uploadResult.success) {
                imageView.setImageResource(uploadObject.pageNumber);
            } else {
                imageView.setImageResource(uploadObject.sizeKb);
            }
            imageView.clearAnimation();
        });
    }

    /**
     * Approving only dismisses the preview; the upload itself is left as the repository holds it.
     */
    private void clearUploadedImage() {
        views.uploadedImageView.setImageDrawable(null);
        views.approveRetryContainer.setVisibility(View.GONE);
    }

    private void loadImages() {
        SdkLog.debug(TAG, "checking images");
        // One slow turn of 358 degrees over 60 seconds around the view's centre, started only for
        // uploads that are waiting or in progress.
        Animation rotateAnimation = new RotateAnimation(0.0f, 358f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(60_000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Uploads are cleared in the repository before being read back and drawn; a null list
        // returns before the upload observer is attached.
        getRenewalRepository().clearUploads();
        ArrayList<UploadDocument> uploads = getRenewalRepository().getUploads();
        if (uploads == null) {
            return;
        }
        // Every document draws onto the same identification view, so with several uploads the last
        // one in the list decides the image.
        for (UploadDocument uploadObject : uploads) {
            ImageView imageView = getIdentificationView();
            if (imageView == null) {
                return;
            }

            // Status 0 draws the resource id in pageCount, 1 and 2 show the spinning loading icon,
            // and 3 draws the id in pageNumber; other values leave the view unchanged.
            switch (uploadObject.status) {
                case 0:
                    imageView.setImageResource(uploadObject.pageCount);
                    break;
                // upload is waiting or in progress
                case 1:
                case 2:
                    imageView.setImageResource(R.drawable.upload_loading);
                    imageView.startAnimation(rotateAnimation);
                    break;
                // upload complete
                case 3:
                    imageView.setImageResource(uploadObject.pageNumber);
                    break;
            }
        }
        // Attached after the initial drawing so later upload results overwrite it.
        observeImageUpload();
    }

    /**
     * Does nothing on devices without any camera. Without the camera permission it records
     * requestType and launches the request; if it is granted, the launcher callback re-enters here
     * with that type.
     */
    private void openCamera(int requestType) {
        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            SdkLog.debug(TAG, "startCameraFragment:permissionCheck: " + permissionCheck);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // need to request permission
                SdkLog.debug(TAG, "request camera permission");
                this.requestType = requestType;
                permissionLauncher.launch(Manifest.permission.CAMERA);
                return;
            }

            // The document is looked up with requestType as an index, and its mimeType goes with
            // the cached directory to the capture screen, the same file name showImagePreview
            // later looks for.
            UploadDocument uploadDocument = getRenewalRepository().getUploadByIndex(requestType);
            String customParam = getString(R.string.rk_id_doc_title);
            try {
                String path = getRenewalRepository().getCachedPath();
                new ScreenNavigator(getParentFragmentManager()).showNewContractScreen(uploadDocument.mimeType, customParam, path, true);
            } catch (StudentRenewalStorageException renewalStorageException) {
                // A storage failure is logged and reported to the crash manager, and no screen
                // opens.
                SdkLog.warn(TAG, renewalStorageException);
                HOCrashManager.getInstance().logException(renewalStorageException);
            }
        }
    }

    //CLICK LISTENERS

    private void validateAndConfirm() {
        // Each validator is called ahead of the && that combines it, so every field is checked and
        // shows its error in one pass instead of stopping at the first failure.
        boolean isValidFirstName = isFirstNameValid();
        boolean isValidLastName = isLastNameValid();
        boolean isValid = isValidLastName && isValidFirstName;
        isValid = isBirthDateValid() && isValid;
        isValid = isIdNumberValid() && isValid;

        // A null uploads list returns without marking uploads and without the dialog.
        ArrayList<UploadDocument> uploads = getRenewalRepository().getUploads();
        if (uploads == null) {
            return;
        }
        for (UploadDocument uploadObject : uploads) {
            // Any upload not in status 3 makes the form invalid and shows the resource id held in
            // sizeKb on the identification view.
            if (uploadObject.status != 3) {
                ImageView imageView = getIdentificationView();
                if (imageView == null) {
                    continue;
                }
                imageView.setImageResource(uploadObject.sizeKb);
                imageView.clearAnimation();
                isValid = false;
            }
        }
        if (!isValid) {
            return;
        }

        // all is good
        showAgreementDialog();
    }

    /**
     * Only the positive button is set; closing the dialog any other way leaves the form unsent.
     */
    private void showAgreementDialog() {
        // show agreement dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.rk_student_renewal_agreement)
                .setPositiveButton(R.string.rk_student_renewal_agreement_button, (dialog, which) -> submitRenewal());
        builder.show();
    }

    private void bindListeners() {
        // SEND button
        views.sendContainer.setOnClickListener((v) -> validateAndConfirm());

        // CLEAR error messages on focus
        views.firstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (views == null) {
                return;
            }
            views.firstNameLayout.setErrorEnabled(false);
        });
        // One watcher instance serves both name fields; it keeps no per-field state.
        views.firstNameInput.addTextChangedListener(lettersOnlyWatcher);
        views.lastNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (views == null) {
                return;
            }
            views.lastNameLayout.setErrorEnabled(false);
        });
        views.lastNameInput.addTextChangedListener(lettersOnlyWatcher);


        views.birthDateInput.setOnFocusChangeListener(this::onBirthDateFocusChange);

        views.idNumberInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (views == null) {
                return;
            }
            views.idNumberLayout.setErrorEnabled(false);
            // The error is cleared on both gaining and losing focus; only gaining focus goes on to
            // force the keyboard open.
            if (!hasFocus) {
                return;
            }
            SdkLog.debug(TAG, "id number focused");
            if (getActivity() == null) {
                return;
            }
            // force the input method to show itself
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        });
        // The identification button always asks for document id 1001.
        views.identificationButton.setOnClickListener((v) -> showImageChooser(1001));
    }

    /**
     * If several uploads share the id, the last match wins. Waiting or in-progress documents are
     * ignored, completed ones open the preview, and anything else, including no match, opens the
     * camera with the id.
     */
    private void showImageChooser(int documentId) {
        ArrayList<UploadDocument> uploads = getRenewalRepository().getUploads();
        if (uploads == null) {
            return;
        }

        UploadDocument document = null;
        for (UploadDocument uploadObject : uploads) {
            if (uploadObject.documentId == documentId) {
                document = uploadObject;
            }
        }

        if (document != null) {
            if (document.status == 1 ||
                    document.status == 2) {
                SdkLog.verbose(TAG, "showImageChooserDialog:upload is waiting or in progress");
                return;
            }
            if (document.status == 3) {
                showImagePreview(document);
                return;
            }
        }
        openCamera(documentId);
    }

    //VALIDATION

    private boolean isFirstNameValid() {
        // An empty field enables the layout's error with a single space, marking the field without
        // any message text.
        if (views.firstNameInput.getText().toString().equals("")) {
            views.firstNameLayout.setErrorEnabled(true);
            views.firstNameLayout.setError(" ");
            return false;
        }
        return true;
    }

    private boolean isLastNameValid() {
        if (views.lastNameInput.getText().toString().equals("")) {
            views.lastNameLayout.setErrorEnabled(true);
            views.lastNameLayout.setError(" ");
            return false;
        }
        return true;
    }

    /**
     * Computes the age as of fourteen days from now; for example someone whose 75th birthday is 10
     * days away counts as 75 and passes, while one whose birthday is 20 days away counts as 74 and
     * gets the minimum age message.
     */
    private boolean isBirthDateValid() {
        if (views.birthDateInput.getText().toString().equals("")) {
            views.birthDateLayout.setErrorEnabled(true);
            views.birthDateLayout.setError(" ");
            return false;
        }

        try {
            Date parse = birthDateFormat.parse(views.birthDateInput.getText().toString());
            if (parse == null) {
                return false;
            }
            Calendar birthDateCalendar = Calendar.getInstance();
            birthDateCalendar.setTime(parse);
            LocalDate today = LocalDate.now();
            LocalDate realToday = today.plusDays(14);
            // Calendar months are zero-based and LocalDate months one-based, hence the +1.
            LocalDate dateOfBirth = LocalDate.of(birthDateCalendar.get(Calendar.YEAR), birthDateCalendar.get(Calendar.MONTH) + 1, birthDateCalendar.get(Calendar.DAY_OF_MONTH));
            Period period = Period.between(dateOfBirth, realToday);
            int ageIn14Days = period.getYears();
            SdkLog.debug(TAG, "verifyBirthDate:ageIn14Days" + ageIn14Days);
            if (ageIn14Days < 75) {
                views.birthDateLayout.setError(getString(R.string.rksdk_apply_profile_error_min_age));
                return false;
            }
        } catch (ParseException pe) {
            SdkLog.warn(TAG, pe);
            views.birthDateLayout.setError(" ");
            return false;
        }
        return true;
    }

    private boolean isIdNumberValid() {
        if (views.idNumberInput.getText().toString().equals("")) {
            views.idNumberLayout.setErrorEnabled(true);
            views.idNumberLayout.setError(" ");
            return false;
        }
        return true;
    }

    /**
     * Strips every non-letter from the text after each edit, e.g. typing Ana1 leaves Ana. Clearing
     * and appending fire this callback again, but the new text is then empty or letters only, so
     * it does not loop.
     */
    private final TextWatcher lettersOnlyWatcher = new TextWatcher() {
        final Pattern pattern = Pattern.compile("^\\p{L}*$");

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString();
            if (input.length() > 0) {
                Matcher matcher = pattern.matcher(input);
                if (!matcher.matches()) {
                    editable.clear();
                    String inputOnlyLetters = input.replaceAll("\\P{L}", "");
                    editable.append(inputOnlyLetters);
                }
            }
        }
    };

    /**
     * @param view     the date edit
     * @param hasFocus true if focuses
     */
    private void onBirthDateFocusChange(View view, boolean hasFocus) {
        // On gaining focus this opens a spinner date picker and hides the keyboard; focus is
        // always cleared at the end.
        if (views == null) {
            return;
        }
        views.birthDateLayout.setErrorEnabled(false);
        if (hasFocus) {
            // default to the date 75 years ago
            Calendar calendar = Calendar.getInstance();
            // The fallback is today's date 75 years back; a parsable field value replaces it,
            // while an unparsable one is logged and the fallback kept.
            calendar.add(Calendar.YEAR, -75);
            String birthDateFromUser = views.birthDateInput.getText().toString();
            if (!birthDateFromUser.equals("")) {
                try {
                    Date parse = birthDateFormat.parse(birthDateFromUser);
                    if (parse != null) {
                        calendar.setTime(parse);
                    }
                } catch (ParseException pe) {
                    SdkLog.warn(TAG, pe);
                }
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The picker reports back through onDateSet, which fills this field and moves focus to
            // the ID input.
            if (getContext() != null) {
                DatePickerDialogCompat dialog = new DatePickerDialogCompat(getContext(), R.style.SpinnerDatePickerDialogTheme,
                        this, year, month, day);
                dialog.show();
            }
            if (getActivity() != null) {
                // hide the input method if one is showing
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // Runs even when losing focus, so tapping the field again gains focus and reopens the
        // picker; the resulting focus-loss call only clears the error.
        views.birthDateInput.clearFocus();
    }

    /**
     * Holds the inflated layout's views; each field is resolved once per view creation.
     */
    private static class RenewalViews {
        private final EditText firstNameInput;
        private final EditText lastNameInput;
        private final EditText birthDateInput;
        private final EditText idNumberInput;

        private final FrameLayout sendContainer;
        private final View progressView;


        private final TextInputLayout firstNameLayout;
        private final TextInputLayout lastNameLayout;
        private final TextInputLayout birthDateLayout;
        private final TextInputLayout idNumberLayout;

        private final ImageView identificationButton;

        /**
         * this image view is used to show the pending image (after the photo is taken and waiting for the user to approve / retake)
         */
        private final ImageView uploadedImageView;
        /**
         * When the user takes their photo we want to show the image in the container and let them decide
         * if they want to use this photo (approve) or retake it (retry)
         */
        private final View approveRetryContainer;
        private final Button approveButton;
        private final Button retryButton;


        RenewalViews(@NonNull View rootView) {
            firstNameInput = rootView.findViewById(R.id.first_name);
            lastNameInput = rootView.findViewById(R.id.last_name);
            birthDateInput = rootView.findViewById(R.id.birth_date);
            idNumberInput = rootView.findViewById(R.id.id_number);
            sendContainer = rootView.findViewById(R.id.send_for_confirmation);

            firstNameLayout = rootView.findViewById(R.id.first_name_layout);
            lastNameLayout = rootView.findViewById(R.id.last_name_layout);
            birthDateLayout = rootView.findViewById(R.id.birth_date_layout);
            idNumberLayout = rootView.findViewById(R.id.id_number_layout);

            identificationButton = rootView.findViewById(R.id.button_identification);

            this.uploadedImageView = rootView.findViewById(R.id.uploaded_image_view);
            this.approveRetryContainer = rootView.findViewById(R.id.approve_retry_container);
            // The approve and retry buttons are looked up inside the container rather than the
            // whole root.
            approveButton = approveRetryContainer.findViewById(R.id.button_approve);
            retryButton = approveRetryContainer.findViewById(R.id.button_retry);


            progressView = rootView.findViewById(R.id.progress);
        }
    }
}
