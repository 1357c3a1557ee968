/*
 * Runs a student form where the user types names, birth date and id number, picks an academy and
 * attaches up to four document images, then saves the data and opens the contracts search.
 * onViewCreated binds FormViews, wires the listeners and observers, and either offers a refill
 * from cache or calls refreshImages. Document state comes from the predefined RavkavRepository:
 * refreshImages draws each icon by status and then observes upload results, and a tap on an icon
 * routes through onImageClicked. views is null between onDestroyView and the next onViewCreated,
 * so callbacks that may run late check it first.
 */
package co.evmetec.sdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.network.v1.AcademyInfo;
import co.evmetec.sdk.network.v1.RavkavParametersV1;
import co.evmetec.sdk.network.v1.StudentDataV1;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RavkavRepository;
import co.evmetec.sdk.repo.StudentRenewalStorageException;
import co.evmetec.sdk.repo.UploadDocument;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudentRenewalFragment2 extends Fragment implements DatePickerDialogCompat.DateSetListener, SkipBackPress
{
	private final static String TAG = "HoStudentRenewalFrgmnt";
	private static final String EXTRA_ID_NUMBER = "extraIdNumber";
	// Document ids of the four uploadable documents
	private static final int DOC_IDENTIFICATION = 1001;
	private static final int DOC_ACADEMIC_CONFIRMATION = 1002;
	private static final int DOC_STUDENT_CARD = 1003;
	private static final int DOC_RAVKAV_CARD = 1004;
	/**
	 * Request code that onRequestPermissionsResult matches before reopening the image chooser.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 123;
	private HRavkavCard ravKavCard;
	/**
	 * Holds the widgets of one inflated layout. It is built in onViewCreated and dropped in
	 * onDestroyView, so each view lifetime gets its own instance. Lookups are cast without null
	 * checks, so the layout must contain every id, and the approve and retry buttons are looked up
	 * inside the approve/retry container.
	 */
	static class FormViews {
		private final TextView explanationView;
		final EditText firstNameInput;
		final EditText lastNameInput;
		final EditText birthDateInput;
		final EditText idNumberInput;
		final EditText academyInput;
		private final FrameLayout sendContainer;
		private final TextInputLayout firstNameLayout;
		private final TextInputLayout lastNameLayout;
		private final TextInputLayout birthDateLayout;
		private final TextInputLayout idNumberLayout;
		private final TextInputLayout academyLayout;
		private final ImageView identificationButton;
		private final ImageView academicButton;
		private final ImageView studentCardButton;
		private final ImageView ravKavButton;
		private final View ravKavContainer;
		private final TextView academicYearText;
		private final ImageView uploadedImage;
		private final View approveRetryContainer;
		private final Button approveButton;
		private final Button retryButton;

		FormViews(View view) {
			explanationView = (TextView) view.findViewById(R.id.student_renewal_explanation);
			firstNameInput = (EditText) view.findViewById(R.id.first_name);
			lastNameInput = (EditText) view.findViewById(R.id.last_name);
			birthDateInput = (EditText) view.findViewById(R.id.birth_date);
			idNumberInput = (EditText) view.findViewById(R.id.id_number);
			academyInput = (EditText) view.findViewById(R.id.academy);
			sendContainer = (FrameLayout) view.findViewById(R.id.send_for_confirmation);
			firstNameLayout = (TextInputLayout) view.findViewById(R.id.first_name_layout);
			lastNameLayout = (TextInputLayout) view.findViewById(R.id.last_name_layout);
			birthDateLayout = (TextInputLayout) view.findViewById(R.id.birth_date_layout);
			idNumberLayout = (TextInputLayout) view.findViewById(R.id.id_number_layout);
			academyLayout = (TextInputLayout) view.findViewById(R.id.academy_layout);
			identificationButton = (ImageView) view.findViewById(R.id.button_identification);
			academicButton = (ImageView) view.findViewById(R.id.button_academic_confirmation);
			studentCardButton = (ImageView) view.findViewById(R.id.button_student_card);
			ravKavButton = (ImageView) view.findViewById(R.id.button_rav_kav_front);
			ravKavContainer = (View) view.findViewById(R.id.button_rav_kav_front_container);
			academicYearText = (TextView) view.findViewById(R.id.txt_academic_confirmation_year);
			uploadedImage = (ImageView) view.findViewById(R.id.uploaded_image_view);
			approveRetryContainer = (View) view.findViewById(R.id.approve_retry_container);
			approveButton = approveRetryContainer.findViewById(R.id.button_approve);
			retryButton = approveRetryContainer.findViewById(R.id.button_retry);
		}
	}

	/**
	 * Day-month-year pattern in the English locale, created in onCreate. It both parses the text
	 * already in the birth date field and formats the picked date, so both sides depend on this
	 * one pattern. For example, 5 March 2001 is written 05-03-2001.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Read once in onCreate from whether a student is already loaded. True shows the renewal title
	 * and hides the Rav-Kav document, and false shows the issue title with that document visible.
	 */
	private boolean isRenewal;

	private int pendingRequest = 0;
	/**
	 * Current academy, set by the academy observer or by StudentDataCallback and copied into the
	 * saved student data on submit.
	 */
	AcademyInfo academy;
	/**
	 * True only when onCreate had no saved state. It is cleared at the end of onViewCreated, so
	 * the refill dialog is offered at most once per fragment instance and not again when the view
	 * is recreated.
	 */
	private boolean firstLaunch;
	/**
	 * Document id waiting for camera permission. It is kept in the saved state so the same
	 * document's chooser can open after the permission result arrives.
	 */
	int requestType = 0;
	FormViews views;

	public StudentRenewalFragment2() {
		super(R.layout.rk_student_renewal);
	}

	private void setupListeners()
	{
		// A click only logs; the academy screen is opened by the focus listener below.
		views.academyInput.setOnClickListener(
				v -> SdkLog.debug(TAG, "academy EditText clicked"));
		views.sendContainer.setOnClickListener(view -> validateAndSubmit());
		// Each focus listener clears the error that validateAndSubmit may have set on its field.
		views.firstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (views == null) return;
			views.firstNameLayout.setErrorEnabled(false);
		});
		// One watcher instance serves both name fields.
		views.firstNameInput.addTextChangedListener(nameTextWatcher);

		views.lastNameInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (views == null) return;
			views.lastNameLayout.setErrorEnabled(false);
		});
		views.lastNameInput.addTextChangedListener(nameTextWatcher);

		// Focusing the birth date opens a date picker instead of the keyboard. The picker is
		// seeded with the date already in the field when it parses, otherwise with today. Focus is
		// cleared on every call, so the field never keeps focus and the next tap focuses it again
		// and reopens the picker.
		views.birthDateInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (views == null) return;
			views.birthDateLayout.setErrorEnabled(false);
			if (hasFocus)
			{
				final Calendar calendar = Calendar.getInstance();

				final String selectedDate = views.birthDateInput.getText().toString();
				if (!selectedDate.equals(""))
				{
					try
					{
						Date date = dateFormat.parse(selectedDate);
						if (date != null)
						{
							calendar.setTime(date);
						}
					}
					catch (ParseException e)
					{
						// An unparsable date is only logged, and the picker keeps today's date.
						e.printStackTrace();
					}
				}

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				// This fragment is the listener, so the chosen date arrives in onDateSet.
				DatePickerDialogCompat datePickerDialog = new DatePickerDialogCompat(getContext(),
						R.style.SpinnerDatePickerDialogTheme,
						StudentRenewalFragment2.this, year, month, day);
				datePickerDialog.show();
				// hide keyboard
				InputMethodManager imm =
						(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
			views.birthDateInput.clearFocus();
		});

		views.idNumberInput.setOnFocusChangeListener((view, hasFocus) -> {
			if (views == null) return;
			views.idNumberLayout.setErrorEnabled(false);
			if (hasFocus)
			{
				SdkLog.debug(TAG, "id number focused");
				InputMethodManager imm =
						(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInputFromInputMethod(view.getWindowToken(),
						InputMethodManager.SHOW_FORCED);
			}
		});
		// The academy is never typed. On focus the keyboard is hidden, focus is dropped and the
		// academy selection screen is pushed, while the field's text is written only by
		// observeAcademy and StudentDataCallback.
		views.academyInput.setOnFocusChangeListener((v, hasFocus) -> {
			SdkLog.debug(TAG, "academy EditText focus changed");
			if (views == null) return;
			if (hasFocus)
			{
				views.academyLayout.setErrorEnabled(false);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				views.academyInput.clearFocus();
				new ScreenNavigator(getParentFragmentManager()).showAcademySelection();
			}
		});

		// Each icon passes its own document id, which onImageClicked and viewFor rely on.
		views.identificationButton.setOnClickListener(v -> onImageClicked(DOC_IDENTIFICATION));
		views.academicButton.setOnClickListener(v -> onImageClicked(DOC_ACADEMIC_CONFIRMATION));
		views.studentCardButton.setOnClickListener(v -> onImageClicked(DOC_STUDENT_CARD));
		views.ravKavButton.setOnClickListener(v -> onImageClicked(DOC_RAVKAV_CARD));
	}

	/**
	 * Keeps name fields to letters, hyphens and whitespace. When any other character appears, the
	 * whole Editable is cleared and refilled with the stripped text; for example "Dan3a-Lee"
	 * becomes "Dana-Lee". The refill fires afterTextChanged again, which now matches and stops.
	 */
	private final TextWatcher nameTextWatcher = new TextWatcher()
	{
		// \p{L} matches any Unicode letter, so names in any script pass. The empty string also
		// matches, but the length check skips it anyway.
		final Pattern pattern = Pattern.compile("^[\\p{L}\\-\\s]*$");

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String str = s.toString();
			if (str.length() > 0)
			{
				Matcher matcher = pattern.matcher(str);
				if (!matcher.matches())
				{
					s.clear();
					// Uses the same character set as the pattern, so the stripped text always
					// matches on the next pass.
					str = str.replaceAll("[^-\\s\\p{L}]", "");
					s.append(str);
				}
			}
		}
	};

	/**
	 * Only the positive button leads to submitConfirmed, so closing the dialog any other way
	 * submits nothing.
	 */
	private void showAgreementDialog()
	{
		new AlertDialog.Builder(getActivity
				()).setMessage(R.string.rk_student_renewal_agreement)
				.setPositiveButton(R.string.rk_student_renewal_agreement_button,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								submitConfirmed();
							}
						}).show();
	}

	/**
	 * Offered on first launch while a renewal is pending. Accepting loads the cached StudentDataV1
	 * for the current student id asynchronously, and StudentDataCallback fills the form. Declining
	 * clears the repository cache and then refreshes the icons.
	 */
	private void showRefillDialog()
	{
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.rk_student_renewal_ask_refill_title)
				.setMessage(R.string.rk_student_renewal_ask_refill_message)
				.setPositiveButton(R.string.rk_student_renewal_ask_refill_positive_button, (dialog, which) -> {
					HOCacheManager caches = HOCacheManager.getInstance(getContext(), new Gson());
					caches.loadAsync(getStudentIdNumber(), true, StudentDataV1.class, new StudentDataCallback(this));
				})
				.setNegativeButton(R.string.rk_student_renewal_ask_refill_negative_button, (dialog, which) -> {
					getRepository().clearCache();
					refreshImages();
				}).show();
	}

	private void showUploadProgress()
	{
		// No navigation happens once state is saved. The next screen is then simply not shown.
		// The documents are uploaded by now (validateAndSubmit asks for all of them), so the
		// saved student data goes on with the contract bought in the store, as with the ID only.
		if(isStateSaved())
		{
			return;
		}
		new ScreenNavigator(getParentFragmentManager()).showContractsSearch();
	}

	/**
	 * Copies the field texts exactly as shown, without trimming, together with the current
	 * academy. The data is saved before navigation, so it is stored even when showUploadProgress
	 * skips navigation because state is already saved.
	 */
	private void submitConfirmed() {
		SdkLog.info(TAG, "submitConfirmed");
		StudentDataV1 studentData = new StudentDataV1();
		studentData.firstName = views.firstNameInput.getText().toString();
		studentData.lastName = views.lastNameInput.getText().toString();
		studentData.birthDate = views.birthDateInput.getText().toString();
		studentData.idNumber = views.idNumberInput.getText().toString();
		studentData.academy = academy;
		SdkLog.info(TAG, "handleStudentProfileRequestSubmission:mCallback.onStudentDataReady");
		saveStudentData(studentData);
		showUploadProgress();
	}

	private void observeAcademy()
	{
		// The view model is scoped to this fragment. It is observed with the view lifecycle owner,
		// so the callback runs only while the view exists.
		ViewModelProvider viewModelProvider = new ViewModelProvider(this);
		CouponViewModel viewModel;
		viewModel = viewModelProvider.get(CouponViewModel.class);

		viewModel.fetchSelectedAcademy().observe(getViewLifecycleOwner(), academyInfo -> {
			academy = academyInfo;
			if (academy != null)
			{
				views.academyInput.setText(academy.name);
			}
			else
			{
				// A null academy empties the field, so validateAndSubmit flags it.
				views.academyInput.setText(null);
			}
		});
	}

	/**
	 * Runs only for an eligible student. Each upload result sets its icon to the drawable id in
	 * pageNumber on success or in sizeKb on failure, and stops the rotation started by
	 * refreshImages. Null results, null uploads and ids outside the four documents are ignored.
	 */
	private void observeImageUploads() {
		if (!getRepository().isStudentEligible()) {
			return;
		}
		getRepository().getRenewalState().observe(getViewLifecycleOwner(), uploadStateResult -> {
			if (uploadStateResult == null) {
				SdkLog.warn(TAG, "uploadStudentDocs aBoolean == null");
				return;
			}
			UploadDocument uploadObject = uploadStateResult.upload;
			if (uploadObject == null) {
				SdkLog.warn(TAG, "uploadObject == null");
				return;
			}
			ImageView imageView = viewFor(uploadObject);

			if (views == null) return;

			if (imageView == null) return;

			if (uploadStateResult.success) {
				imageView.setImageResource(uploadObject.pageNumber);
				imageView.clearAnimation();
			} else {
				imageView.setImageResource(uploadObject.sizeKb);
				imageView.clearAnimation();
			}
		});
	}

	public String getStudentIdNumber() {
		return getRepository().getStudentId();
	}

	/**
	 * Every repository call in this fragment goes through the predefined repository of the
	 * SdkManager data repository.
	 */
	private RavkavRepository getRepository()
	{
		return getRepositories().getPredefinedRepo();
	}

	/**
	 * Shows a finished document's stored image in the preview with approve and retry buttons, and
	 * does nothing when the file is missing. The file sits in the student renewal storage under
	 * the name held in mimeType. Both loads skip Picasso's memory and network caches, so a file
	 * rewritten under the same name is read again.
	 */
	private void showUploadedImage(UploadDocument document) {
		try {
			final String studentRenewalStorage = getRepository().getStudentRenewalStorage();
			File file = new File(studentRenewalStorage, document.mimeType);
			if (file.exists()) {
				views.approveRetryContainer.setVisibility(View.VISIBLE);
				views.approveButton.setOnClickListener(v -> clearStudentImage());
				views.retryButton
						.setOnClickListener(
								v -> resetAndChooseImage(document.documentId));
				int orientation = 0;
				boolean handled = false;

				try {
					ExifInterface exifInterface = new ExifInterface(file);
					orientation = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							0);
					// An EXIF orientation of 0 or a read failure leaves handled false.
					handled = orientation != 0;
					SdkLog.verbose(TAG, "orientationExifValue:" + orientation);
				} catch (IOException e) {
					SdkLog.warn(TAG, e);
				}

				// The image is rotated 90 degrees only when no orientation tag was found and the
				// document is marked selected. Otherwise it is drawn as stored.
				if (handled || !document.selected) {
					Picasso.get()
							.load(file)
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.into(views.uploadedImage);
				} else {
					Picasso.get()
							.load(file)
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.rotate(90)
							.into(views.uploadedImage);
				}
			}
		} catch (StudentRenewalStorageException e) {
			// If the storage directory is unavailable, the error is only printed and no preview
			// appears.
			e.printStackTrace();
		}
	}

	/**
	 * Approve only hides the preview; the document's status is left unchanged.
	 */
	private void clearStudentImage() {
		views.uploadedImage.setImageDrawable(null);
		views.approveRetryContainer.setVisibility(View.GONE);
	}

	/**
	 * Finds the document with this id; if ids repeat, the last match wins. Status 1 or 2 ignores
	 * the tap and status 3 shows the stored image. Any other status, or an id with no document,
	 * opens the chooser. A null profile list ignores the tap.
	 */
	private void onImageClicked(int id) {
		final ArrayList<UploadDocument> profiles = getRepository().getProfiles();
		if (profiles == null) return;
		UploadDocument selected = null;
		for (UploadDocument profile : profiles) {
			if (profile.documentId == id) selected = profile;
		}
		if (selected != null) {
			if (selected.status == 1 || selected.status == 2) {
				SdkLog.verbose(TAG, "showImageChooserDialog:upload is waiting or in progress");
				return;
			}

			if (selected.status == 3) {
				showUploadedImage(selected);
				return;
			}
		}
		openImageChooser(id);
	}

	/**
	 * Retry hides the preview and opens the chooser again for the same document.
	 */
	private void resetAndChooseImage(int id) {
		views.uploadedImage.setImageDrawable(null);
		views.approveRetryContainer.setVisibility(View.GONE);
		openImageChooser(id);
	}

	DataRepository getRepositories() {
		return SdkManager.getInstance().getDataRepository();
	}

	/**
	 * Returns true after closing a visible preview, and false when no preview is shown.
	 */
	@Override
	public boolean isSkipBackPress()
	{
		if (views.approveRetryContainer.getVisibility() == View.VISIBLE) {
			clearStudentImage();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created a new instance of the class with the given id number preset. The id can be edited in by the user.
	 * @param idNumber An id number to preset. Can be modified by the user.
	 * @return a new instance
	 */
	public static StudentRenewalFragment2 newInstance(@Nullable String idNumber) {
		Bundle args = new Bundle();
		args.putString(EXTRA_ID_NUMBER, idNumber);
		StudentRenewalFragment2 fragment = new StudentRenewalFragment2();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns null when the view is gone or the id is none of the four document constants, and
	 * callers skip such documents.
	 */
	private ImageView viewFor(UploadDocument document) {
		if (views == null) return null;
		switch (document.documentId) {
			case DOC_IDENTIFICATION:
				return views.identificationButton;
			case DOC_ACADEMIC_CONFIRMATION:
				return views.academicButton;
			case DOC_STUDENT_CARD:
				return views.studentCardButton;
			case DOC_RAVKAV_CARD:
				return views.ravKavButton;
		}
		return null;
	}

	/**
	 * Does nothing on a device with no camera. Without camera permission it stores the id in
	 * requestType and asks for permission, and onRequestPermissionsResult calls back here once it
	 * is granted. With permission it opens the capture screen with the document's file name from
	 * mimeType, a title and the storage directory.
	 */
	private void openImageChooser(int imageId) {
		if (getActivity()
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			int statusCameraPermission = ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.CAMERA);
			SdkLog.debug(TAG, "got permission: " + statusCameraPermission);

			if (statusCameraPermission != PackageManager.PERMISSION_GRANTED) {
				SdkLog.debug(TAG, "request camera permission");
				requestType = imageId;
				requestPermissions(new String[] {Manifest.permission.CAMERA},
						REQUEST_CAMERA_PERMISSION);
			} else {
				UploadDocument document = getRepository().getProfileById(imageId);
				// The title stays empty for an id that is not one of the four documents.
				String title = "";
				switch (imageId) {
					case DOC_IDENTIFICATION:
						title = getString(R.string.rk_id_doc_title);
						break;
					case DOC_ACADEMIC_CONFIRMATION:
						title = getString(R.string.rk_academic_doc_title);
						break;
					case DOC_STUDENT_CARD:
						title = getString(R.string.rk_student_card_title);
						break;
					case DOC_RAVKAV_CARD:
						title = getString(R.string.rk_ravkav_card_title);
						break;
				}
				try {
					final String studentRenewalStorage = getRepository().getStudentRenewalStorage();
					new ScreenNavigator(getParentFragmentManager()).showNewContractScreen(
							document.mimeType,
							title, studentRenewalStorage, false);
				} catch (StudentRenewalStorageException e) {
					// A storage failure is logged and reported to the crash manager, and no screen
					// opens.
					SdkLog.warn(TAG, e);
					HOCrashManager.getInstance().logException(e);
				}
			}
		}
	}

	/**
	 * Runs before onViewCreated, so isRenewal, firstLaunch and dateFormat are ready when the view
	 * is bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkLog.info(TAG, "onCreate");
		this.ravKavCard = getRepositories().getHRavkavCard();
		isRenewal = getRepository().isStudentLoaded();
		firstLaunch = savedInstanceState == null;
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

		if (savedInstanceState != null) {
			// Restores the document that was waiting for permission when the fragment was
			// recreated.
			requestType = savedInstanceState.getInt("requestType");
		}
	}

	/**
	 * DatePicker's month is zero-based, like Calendar.set, so it is passed through unchanged. For
	 * example, year 2001, month 2, day 5 formats as 05-03-2001. Focus then moves on to the id
	 * number field.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if (views == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth);
		String selectedDate = dateFormat.format(calendar.getTime());
		views.birthDateInput.setText(selectedDate);
		views.idNumberInput.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls views so late observers, dialogs and callbacks return instead of touching a
		// detached layout.
		views = null;
	}

	/**
	 * Checks the permission again instead of reading grantResults. When it is granted, the chooser
	 * reopens for the document saved in requestType.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int statusCameraPermission =
				ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		if (requestCode == REQUEST_CAMERA_PERMISSION
				&& statusCameraPermission == PackageManager.PERMISSION_GRANTED) {
			openImageChooser(requestType);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("requestType", requestType);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// views must exist before setupListeners and the observers below, all of which read it.
		views = new FormViews(view);
		// A null or missing argument leaves the id field empty.
		views.idNumberInput.setText(getExtraIdNumber());
		setupListeners();

		if (!isRenewal) {
			getActivity().setTitle(R.string.rk_student_issue);
			views.ravKavContainer.setVisibility(View.VISIBLE);
		} else {
			getActivity().setTitle(R.string.rk_student_renewal);
			views.ravKavContainer.setVisibility(View.GONE);
		}

		observeAcademy();

		LiveData<RavkavParametersV1> ravkavParameters = getRepository().getRavkavParameters(true);
		// Fills the academic year into both the explanation and the academic confirmation label
		// whenever the parameters arrive.
		ravkavParameters.observe(getViewLifecycleOwner(), parameters -> {
			if (parameters != null) {
				views.explanationView
						.setText(getString(R.string.rk_student_renewal_explanation_format,
								parameters.academicSchoolYear));
				views.academicYearText
						.setText(getString(R.string.rk_academic_doc_format,
								parameters.academicSchoolYear));
			}
		});
		// The refill dialog appears only on the first creation while a renewal is pending;
		// otherwise the icons are refreshed straight away. Each dialog choice refreshes the icons
		// too, except when the cache load is canceled.
		if (firstLaunch && getRepository().isRenewalPending()) {
			showRefillDialog();
		} else {
			refreshImages();
		}
		firstLaunch = false;
	}

	private String getExtraIdNumber() {
		final Bundle args = getArguments();
		if(args == null) {
			return null;
		}
		return args.getString(EXTRA_ID_NUMBER);
	}

	/**
	 * Every empty field gets a one-space error, which turns on error styling without visible text.
	 * Every document not in status 3 gets its failure drawable. All checks run before the
	 * decision, so every problem shows at once. A null document list returns without a dialog.
	 */
	private void validateAndSubmit() {
		boolean abortSubmission = false;

		if (views.firstNameInput.getText().toString().equals("")) {
			views.firstNameLayout.setErrorEnabled(true);
			views.firstNameLayout.setError(" ");
			abortSubmission = true;
		}

		if (views.lastNameInput.getText().toString().equals("")) {
			views.lastNameLayout.setErrorEnabled(true);
			views.lastNameLayout.setError(" ");
			abortSubmission = true;
		}

		if (views.birthDateInput.getText().toString().equals("")) {
			views.birthDateLayout.setErrorEnabled(true);
			views.birthDateLayout.setError(" ");
			abortSubmission = true;
		}

		if (views.idNumberInput.getText().toString().equals("")) {
			views.idNumberLayout.setErrorEnabled(true);
			views.idNumberLayout.setError(" ");
			abortSubmission = true;
		}

		if (views.academyInput.getText().toString().equals("")) {
			views.academyLayout.setErrorEnabled(true);
			views.academyLayout.setError(" ");
			abortSubmission = true;
		}

		ArrayList<UploadDocument> documents = getRepository().getProfiles();
		if (documents == null) return;
		for (UploadDocument upload : documents) {
			if (upload.status != 3) {
				ImageView imageView = viewFor(upload);
				if (imageView == null) continue;
				imageView.setImageResource(upload.sizeKb);
				imageView.clearAnimation();
				abortSubmission = true;
			}
		}

		if (abortSubmission) {
			return;
		}
		showAgreementDialog();
	}

	/**
	 * Builds one slow linear rotation, 0 to 358 degrees over 60 seconds around the centre, shared
	 * by icons in status 1 and 2. Status 0 shows the drawable id in pageCount and status 3 the one
	 * in pageNumber. clearStudentData runs first, and upload observation starts at the end.
	 */
	final void refreshImages() {
		SdkLog.debug(TAG, "checking images");
		RotateAnimation rotate;
		rotate = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(60000);
		rotate.setInterpolator(new LinearInterpolator());

		getRepository().clearStudentData();
		ArrayList<UploadDocument> documents = getRepository().getProfiles();

		// A null document list returns before any icon is drawn or uploads are observed.
		if (documents == null) return;

		for (UploadDocument upload : documents) {

			ImageView imageView = viewFor(upload);
			if (imageView == null) return;

			switch (upload.status) {
				case 0:
					imageView.setImageResource(upload.pageCount);
					break;
				case 1:
					imageView.setImageResource(co.evmetec.sdk.R.drawable.upload_loading);
					imageView.startAnimation(rotate);
					break;
				case 2:
					imageView.setImageResource(co.evmetec.sdk.R.drawable.upload_loading);
					imageView.startAnimation(rotate);
					break;
				case 3:
					imageView.setImageResource(upload.pageNumber);
					break;
			}
		}

		observeImageUploads();
	}

	/**
	 * Saving is left to the repository; this fragment keeps no copy.
	 */
	private void saveStudentData(StudentDataV1 studentData) {
		RavkavRepository repository = getRepository();
		repository.saveStudentData(studentData);
	}
}
