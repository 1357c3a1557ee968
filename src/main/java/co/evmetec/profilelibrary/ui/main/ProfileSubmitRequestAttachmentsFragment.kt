/*
 * Lets the user attach the documents a discount profile request needs, upload each one, and then
 * submit the request. Every property reads the repository's profileRequestData afresh, so the
 * fragment keeps no copy of that data, and uploads write results straight back into the
 * repository. onViewCreated fills the header, builds the adapter and consumes any pending camera
 * capture. A row tap goes either to the capture screen or to the picker, and the picker result is
 * passed to handleAddDocRequest and then uploadDoc. Continue checks the required fields, may show
 * a declaration dialog, then calls requestNewProfile, which navigates based on the server's
 * answer.
 */
package co.evmetec.profilelibrary.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import co.evmetec.profilelibrary.FileUpload
import co.evmetec.profilelibrary.FileUploader
import co.evmetec.profilelibrary.ImagePicker
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.PLDataRepository
import co.evmetec.profilelibrary.PLRepoResponse
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentSubmitRequestAttachmentsBinding
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * Lifecycle-owned state is the binding, the adapter, the file uploader and the picker; document
 * data lives only in the repository.
 */
internal class ProfileSubmitRequestAttachmentsFragment : Fragment(R.layout.profile_lib_fragment_submit_request_attachments) {

    private val mTAG = "ProReqAttachments"

    /**
     * Read on every access, so it and all the getters below reflect the current SDK repository and
     * are null when there is none.
     */
    private val repository: PLDataRepository?
        get() = ProfileSDK.plDataRepository

    private val selectedProfile
        get() = repository?.profileRequestData?.selectedProfile

    private val selectedGroup
        get() = repository?.profileRequestData?.selectedGroup

    private val docsList
        get() = repository?.profileRequestData?.getDocsList()

    /**
     * Maps a document field name to its value; uploadDoc stores the uploaded document's URL here
     * and onDocRemoved deletes it.
     */
    private val allDataList: MutableMap<String, Any?>?
        get() = repository?.profileRequestData?.allDataList

    private val allRequiredFieldsIsNotEmpty
        get() = repository?.profileRequestData?.getAllRequiredFieldsIsNotEmpty()

    /**
     * Field name to whether the document is attached: set true after a successful upload, false on
     * removal.
     */
    private val allDocsRequiredList: MutableMap<String, Boolean>?
        get() = repository?.profileRequestData?.allDocsRequiredList

    private val missingFiles: ArrayList<String>?
        get() = repository?.profileRequestData?.getMissingFiles()

    /**
     * Defaults to false without a repository, so onClickToAdd then falls back to the picker flow.
     */
    private val cameraDirectAccess: Boolean
        get() = repository?.cameraDirectAccess ?: false

    /**
     * Created in onCreate and dropped in onDestroy; uploadDoc stops without uploading while it is
     * null.
     */
    private var fileUploader: FileUploader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore image picker
        certificateImagePicker = savedInstanceState?.getParcelable("certificateImagePicker")

        fileUploader = FileUploader(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        fileUploader = null
    }

    override fun onDestroyView() {
        // Cleared before super so later callbacks, which all go through binding?., do nothing once
        // the view is gone.
        binding = null
        super.onDestroyView()
    }

    private var binding: ProfileLibFragmentSubmitRequestAttachmentsBinding? = null
    private var profileSubmitRequestAttachmentsAdapter: ProfileSubmitRequestAttachmentsAdapter? =
        null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ProfileLibFragmentSubmitRequestAttachmentsBinding.bind(view)
        // The title uses the group when one is selected, otherwise the profile name.
        if (selectedGroup != null) {
            binding?.typeName?.text =
                selectedGroup?.title
        } else {
            binding?.typeName?.text =
                selectedProfile?.name
        }

        // The discount always comes from the profile, defaulting to 0; e.g. group "G" with
        // discount 15 formats percent_discount with ("G", 15).
        val percentDiscount = selectedProfile?.discountPercent ?: 0
        if (selectedGroup != null) {
            binding?.typeDetails?.text =
                getString(R.string.percent_discount, selectedGroup?.title, percentDiscount)
        } else {
            binding?.typeDetails?.text =
                getString(R.string.percent_discount, selectedProfile?.name, percentDiscount)
        }

        // These sections are only made visible here and never hidden, so without documents they
        // keep their layout visibility.
        if (!docsList.isNullOrEmpty()) {
            binding?.docTitle?.visibility = View.VISIBLE
            binding?.docsRecycler?.visibility = View.VISIBLE
            binding?.typeCard?.visibility = View.VISIBLE
        }
        binding?.docTitle?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        // If docTitle is missing, the `?: return` leaves onViewCreated before the adapter and
        // listeners are set up.
        AccessibilityHelper.setTalkBackFocus(binding?.docTitle ?: return)

        // Must run before the data is passed in below, or setData would hit a null adapter.
        initAdapters()

        // The adapter receives rows only when the profile has basic requirements; otherwise the
        // list stays empty.
        if (selectedProfile?.basicRequirements != null) {
            onViewCreatedAndSelectedProfileHasBasicRequirments()
        }

        AccessibilityHelper.setButtonTrait(binding?.continueWrapper ?: return)

        binding?.continueWrapper?.setOnClickListener {
            continueClicked()
        }

        // Runs last so the binding and adapter exist when uploadDoc shows progress and marks the
        // row.
        processCameraResultIfNeeded()
    }

    private fun processCameraResultIfNeeded() {
        // A capture result left in the repository is handled once: it is cleared before the upload
        // so recreating the view does not upload it again.
        val capturedResult = repository?.profileRequestData?.capturedImageResult ?: return

        repository?.profileRequestData?.capturedImageResult = null

        uploadDoc(
            fieldName = capturedResult.fieldName,
            file = capturedResult.fileName,
            md5Sum = capturedResult.md5Sum,
            contentType = capturedResult.contentType
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("certificateImagePicker", certificateImagePicker)
    }

    private fun onViewCreatedAndSelectedProfileHasBasicRequirments() {
        // Passes the current values along with the list, re-fed from the repository each time the
        // view is created.
        profileSubmitRequestAttachmentsAdapter?.setData(docsList, allDataList)
    }


    private fun continueClicked() {
        // Compared with true because the value is nullable; no repository counts as incomplete.
        // Rows and Continue are disabled to block a second submission while the request runs.
        if (allRequiredFieldsIsNotEmpty == true) {
            profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(false)
            binding?.continueWrapper?.isClickable = false
            if (repository?.isDeclarationNeeded == true) {
                // Continue and the rows are re-enabled here because the declaration dialog can be
                // dismissed without agreeing.
                profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)
                binding?.continueWrapper?.isClickable = true
                showDeclaration()
            } else {
                requestNewProfile()
            }

        } else {
            // Each missing document is announced separately for TalkBack, and focus moves to
            // Continue after each announcement.
            missingFiles?.forEach { docName ->
                binding?.continueWrapper?.announceForAccessibility(
                    getString(
                        R.string.ravpass_missing_document_android_format,
                        docName
                    )
                )
                binding?.continueWrapper?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                binding?.continueWrapper?.let { AccessibilityHelper.setButtonTraitAndFocus(it) }
            }
            if (!missingFiles.isNullOrEmpty()) {
                binding?.docTitle?.setText(R.string.ravpass_need_all_documents)
            }
            // Reached on every incomplete attempt, even when missingFiles is empty.
            profileSubmitRequestAttachmentsAdapter?.continuePressed()
        }
    }

    /**
     * Only the positive button submits; dismissing the dialog leaves the screen unchanged.
     */
    private fun showDeclaration() {
        val alertDialogBuilder =
            androidx.appcompat.app.AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setTitle(R.string.rk_discount_profile_agreement_title)
        alertDialogBuilder.setMessage(R.string.rk_student_renewal_agreement)
        alertDialogBuilder.setPositiveButton(R.string.rk_student_renewal_agreement_button) { _, _ ->
            requestNewProfile()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun requestNewProfile() {
        Log.d(mTAG, "requestNewProfile")
        // The local copy is used only for the null check; requestNewProfile itself reads from the
        // repository.
        val allDataList = allDataList
        if (allDataList == null) {
            Log.w(mTAG, "requestNewProfile:allDataList == null")
            return
        }
        val profileId = selectedProfile?.id?.toString()
        if (profileId == null) {
            Log.w(mTAG, "profileId == null")
            return
        }
        // Tied to the view lifecycle, so the request's coroutine is cancelled if the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            binding?.addDocProgress?.visibility = View.VISIBLE
            ProfileSDK.plDataRepository?.requestNewProfile()?.let { response ->
                binding?.addDocProgress?.visibility = View.GONE
                if (response.isSuccess) {
                    // The stored submit response decides between the approved screen and the
                    // confirmed screen.
                    if (repository?.profileRequestData?.submitResponse?.isProfileApproved() == true)
                        navigateToProfileRequestApproved()
                    else
                        navigateToProfileRequestConfirmed()
                } else {
                    // Auth errors get no dialog here.
                    if (!response.isAuthError) {
                        requestNewProfileError(response)
                    }
                }
            }

        }


    }

    private fun navigateToProfileRequestConfirmed() {
        Log.d(mTAG, "navigateToProfileRequestConfirmed")

        val directions =
            ProfileSubmitRequestAttachmentsFragmentDirections.actionProfileSubmitRequestFragment2ToProfileRequestConfirmedFragment()
        findNavController().navigate(directions)
    }

    private fun navigateToProfileRequestApproved() {
        Log.d(mTAG, "navigateToProfileRequestApproved")

        val directions =
            ProfileSubmitRequestAttachmentsFragmentDirections.actionProfileSubmitRequestFragment2ToProfileRequestApprovedFragment()
        findNavController().navigate(directions)
    }

    /**
     * Re-enables the rows and Continue that continueClicked disabled. A server error without a
     * message shows the generic title and subtitle; otherwise the server's title and message are
     * shown.
     */
    private fun requestNewProfileError(error: PLRepoResponse) {
        binding?.continueWrapper?.isClickable = true
        profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)
        (activity ?: return).let { activity ->
            if (error.message == null) {
                Alerts.showServerErrorAlertDialog(
                    activity,
                    getString(R.string.generic_error_alert_title),
                    getString(R.string.generic_error_alert_subtitle)
                )
            } else {
                Alerts.showServerErrorAlertDialog(
                    activity,
                    error.title,
                    error.message
                )
            }

        }
    }


    /**
     * The adapter reports removals to onDocRemoved and add taps to onClickToAdd.
     */
    private fun initAdapters() {
        binding?.docsRecycler?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        profileSubmitRequestAttachmentsAdapter = ProfileSubmitRequestAttachmentsAdapter()
        profileSubmitRequestAttachmentsAdapter?.onDocRemoved = ::onDocRemoved
        profileSubmitRequestAttachmentsAdapter?.onAddDoc = ::onClickToAdd
        binding?.docsRecycler?.adapter = profileSubmitRequestAttachmentsAdapter
    }

    private var certificateImagePicker: ImagePicker? = null
    /**
     * True while no picker is open: it is set false just before launch and reset in the result
     * callback, so onClickToAdd ignores taps in between.
     */
    private var isOpenAddDocIntent = true
    private var currentFieldName: String? = null


    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started. The gate reopens whatever the result code.
     */
    private val resultLauncherImagePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            isOpenAddDocIntent = true
            handleAddDocRequest(result.resultCode, result.data)
        }

    private fun handleAddDocRequest(resultCode: Int, data: Intent?) {
        Log.d(mTAG, "handleAddDocRequest")
        // A missing picker is only logged; the safe call below then skips processing.
        if (certificateImagePicker == null) {
            Log.w(mTAG, "certificateImagePicker is null")
        }
        // The field name comes from the picker's resultTag, which startActivityForDocument sets to
        // the tapped row's field name.
        certificateImagePicker?.processActivityResult(
            requireContext(),
            resultCode,
            data
        ) { file, md5Sum, contentType ->
            // A file that could not be read or hashed has neither, and is refused like an
            // unsupported one.
            if (md5Sum == null || contentType == null) showBadExtensionFileAlertDialog()
            else uploadDoc(certificateImagePicker?.resultTag, file, md5Sum, contentType)
        }
    }


    /**
     * Called for picker results, pending captures and retries. It shows the spinner and disables
     * rows, and every exit path below hides the spinner and re-enables them.
     */
    fun uploadDoc(fieldName: String?, file: File, md5Sum: String, contentType: String) {
        Log.d(mTAG, "uploadDoc file:$file md5sum $md5Sum contentType $contentType")
        binding?.addDocProgress?.visibility = View.VISIBLE
        profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(false)
        val fileUpload = FileUpload(file, md5Sum, contentType)

        // A null extension from FileUpload means an unsupported type, so the file is refused
        // before any network work.
        if (fileUpload.extension == null) {
            binding?.addDocProgress?.visibility = View.GONE
            profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)
            showBadExtensionFileAlertDialog()
        } else {
            // Both values come from the repository's upload configuration; if either is missing
            // the upload quietly ends.
            val bucketCertificate =
                ProfileSDK.plDataRepository?.profileUploadUrl?.getBucketCertificate()
            val documentBaseUrl =
                ProfileSDK.plDataRepository?.profileUploadUrl?.getDocumentBaseUrl()
            if (bucketCertificate == null || documentBaseUrl == null) {
                binding?.addDocProgress?.visibility = View.GONE
                profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)
                return
            }
            val uploadResultLiveData = fileUploader?.upload(bucketCertificate, fileUpload) ?: run {
                binding?.addDocProgress?.visibility = View.GONE
                profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)
                return
            }
            // Observed with the view lifecycle owner, so this block stops running once the view is
            // destroyed and runs again for every emission.
            uploadResultLiveData.observe(viewLifecycleOwner) { result ->
                binding?.addDocProgress?.visibility = View.GONE
                profileSubmitRequestAttachmentsAdapter?.toggleClickableItems(true)

                val uploadedFileUpload = result.fileUpload
                if (result.success && uploadedFileUpload != null) {

                    // The local copy is deleted after a successful upload; a failed delete is only
                    // logged.
                    val fileDeleted = uploadedFileUpload.file.delete()
                    if (fileDeleted == false) {
                        Log.d(mTAG, "uploadDoc fail to delete uploaded file ")
                    }

                    // The stored value is "<documentBaseUrl>/<nameWithTimestamp>": a base B and
                    // name N give "B/N". The field is then marked attached and its row updated.
                    if (fieldName != null) {
                        allDataList?.set(
                            fieldName,
                            "$documentBaseUrl/${uploadedFileUpload.nameWithTimestamp}"
                        )
                        allDocsRequiredList?.set(fieldName, true)
                        profileSubmitRequestAttachmentsAdapter?.updateDocAdded(fieldName)
                    } else {
                        Log.v(mTAG, "uploadDoc:currentFieldName missing")
                    }

                } else {
                    // On failure the user may retry: Positive calls uploadDoc with the same file,
                    // which was not deleted. Any other choice schedules the file for deletion on
                    // exit.
                    requireActivity().let {
                        Alerts.showConnectionError(it) {
                            when (it) {
                                Alerts.HOAlertResultType.Positive -> {
                                    uploadDoc(
                                        fieldName = fieldName,
                                        file = file,
                                        md5Sum = md5Sum,
                                        contentType = contentType
                                    )
                                }
                                else -> {
                                    result.fileUpload?.file?.deleteOnExit()
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Ignored when the row is not clickable or a picker is already open.
     */
    fun onClickToAdd(isClickable: Boolean, fieldName: String, docName: String) {
        if (!isClickable || !isOpenAddDocIntent) {
            return
        }
        if (cameraDirectAccess) {
            // The field name is left in the repository because navigating to capture leaves this
            // fragment.
            repository?.profileRequestData?.attachmentFieldName = fieldName
            navigateToCaptureFragment()
        } else {
            startActivityForDocument(fieldName)
        }
    }

    private fun navigateToCaptureFragment() {
        findNavController().navigate(
            ProfileSubmitRequestAttachmentsFragmentDirections.actionToCaptureFragment()
        )
    }

    /**
     * Builds a picker for the field and chooses by permission. With camera permission it launches
     * the camera-enabled intent, after a storage request on API 23. With only storage read it
     * launches the other intent variant. With neither it requests what is missing under code 101.
     * An IOException is logged and nothing launches.
     */
    private fun startActivityForDocument(fieldName: String?) {
        currentFieldName = fieldName
        try {
            val picker = ImagePicker(
                requireContext(),
                getString(R.string.action_select_or_take_picture),
                fieldName,
                fieldName
            )
            certificateImagePicker = picker
            if (hasCameraPermission()) {
                // The permission request returns without launching and leaves the gate open, so
                // the user taps again once permission is granted.
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M && canAskExternalPermission()) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                        ), 101
                    )
                    return
                }
                isOpenAddDocIntent = false
                val intent = picker.createImageRequestIntent(
                    context,
                    false
                )

                resultLauncherImagePicker.launch(intent)
            } else if (hasReadExternalPermission()) {
                isOpenAddDocIntent = false
                val intent = picker.createImageRequestIntent(
                    context,
                    false,
                    true,
                    false
                )
                resultLauncherImagePicker.launch(intent)
            } else {
                // Camera is always added here since this branch runs only without camera
                // permission; storage is added only on API 23.
                val permissionsToAsk = ArrayList<String>()
                if (!hasCameraPermission())
                    permissionsToAsk.add(Manifest.permission.CAMERA)
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
                    permissionsToAsk.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                if (permissionsToAsk.isNotEmpty()) {
                    requestPermissions(permissionsToAsk.toTypedArray(), 101)
                }
            }
        } catch (e: IOException) {
            Log.w(mTAG, e)
        }
    }

    private fun hasCameraPermission() = ActivityCompat.checkSelfPermission(
        requireContext(), Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED

    private fun hasReadExternalPermission() = ActivityCompat.checkSelfPermission(
        requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED

    private fun canAskExternalPermission(): Boolean {
        val permission = ActivityCompat.checkSelfPermission(
            requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return permission != PackageManager.PERMISSION_GRANTED &&
                permission != PackageManager.PERMISSION_DENIED
    }


    /**
     * Acts only on request 101 when camera was first in the list, was denied, and no rationale can
     * be shown anymore, i.e. the user has blocked further prompts. A grant does not relaunch the
     * picker; the user must tap again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (requestCode == 101 && permissions.isNotEmpty() && permissions[0] == Manifest.permission.CAMERA
            && grantResults[0] == PackageManager.PERMISSION_DENIED
            && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        ) {
            showAlertNoCameraWithOpenPermissions()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Not cancelable, so the user has to choose: Positive opens this app's details page in
     * Settings, built from its package name, and Negative does nothing.
     */
    private fun showAlertNoCameraWithOpenPermissions() {
        val activity = activity ?: return
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
            R.string.need_camera_permission
        )
            .setCancelable(false)
            .setPositiveButton(
                R.string.open_permission_settings
            ) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this.activity?.packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton(
                R.string.permission_consent_later
            ) { _, _ -> }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Only the repository maps change here; the adapter handles its own row.
     */
    fun onDocRemoved(fieldName: String) {
        allDataList?.remove(fieldName)
        allDocsRequiredList?.set(fieldName, false)
    }

    /**
     * Shown for files whose extension FileUpload does not recognise and for results that have no
     * checksum or content type.
     */
    private fun showBadExtensionFileAlertDialog() {
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setTitle(R.string.generic_error_alert_title)
        alertDialogBuilder.setMessage(R.string.ravpass_file_not_supported)
        alertDialogBuilder.setPositiveButton(R.string.error_no_permission_button) { _, _ -> }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }


}
