/*
 * Holds the state of one profile request: the chosen profile and optional group, entered values,
 * upload flags and lookup data. Construction seeds allDataList with group_id and a null entry for
 * each document and field requirement, so each requirement key exists before values are set.
 * Document requirements come from the group when one is set, otherwise from the profile, while
 * plain fields always come from the profile. The missing-file checks compare those documents
 * against allDocsRequiredList.
 */
package co.evmetec.profilelibrary

import co.evmetec.profilelibrary.network.AcademicInstitutesResponse
import co.evmetec.profilelibrary.network.ProfilesResponse
import co.evmetec.profilelibrary.network.SettlementsResponse
import co.evmetec.profilelibrary.network.SubmitProfilesResponse

data class ProfileRequestData(
    private var _selectedProfile: ProfilesResponse.Profile? = null,
    private var _selectedGroup: ProfilesResponse.ResponseGroupRequirements? = null,
) {

    val allDocsRequiredList: MutableMap<String, Boolean> = LinkedHashMap()
    val allDataList: MutableMap<String, Any?> = LinkedHashMap()
    val allDataListDisplayAlt: MutableMap<String, String?> = LinkedHashMap()

    val selectedProfile: ProfilesResponse.Profile? get() = _selectedProfile
    val selectedGroup: ProfilesResponse.ResponseGroupRequirements? get() = _selectedGroup
    var settlementsData: SettlementsResponse.Data? = null
    var academicInstitutesData: AcademicInstitutesResponse.Data? = null

    var submitResponse: SubmitProfilesResponse? = null

    var attachmentFieldName: String? = null
    var capturedImageResult: CapturedImageResult? = null

    // Initializing all the fields
    init {
        if (selectedGroup != null) {
            allDataList["group_id"] = selectedGroup?.id.toString()
        }

        // initialize all values to null
        getDocsList()?.forEach { requirement ->
            requirement.fieldName?.let { allDataList[it] = null }
        }
        // A field sharing a document's fieldName keeps its earlier position, because LinkedHashMap
        // keeps insertion order on reassignment.
        getFieldList()?.forEach { requirement ->
            requirement.fieldName?.let { allDataList[it] = null }
        }
    }

    /**
     * A selected group replaces the profile's basic requirements as the document source. The
     * result is null when neither a group nor a profile with requirements is present.
     */
    fun getDocsList(): List<ProfilesResponse.ResponseRequirements>? {
        return if (selectedGroup != null) {
            selectedGroup?.requirements?.filter {
                it.type?.description == "document"
            }
        } else {
            selectedProfile?.basicRequirements?.filter {
                it.type?.description == "document"
            }
        }
    }

    /**
     * Ignores the group and drops documents and ravkav_number.
     */
    fun getFieldList(): List<ProfilesResponse.ResponseRequirements>? {
        return selectedProfile?.basicRequirements?.filter {
            it.type?.description != "document" && it.fieldName != "ravkav_number"
        }
    }

    /**
     * True when every document requirement not marked optional has an uploaded file.
     */
    fun getAllRequiredFieldsIsNotEmpty(): Boolean = getMissingFiles().isNullOrEmpty()

    fun getMissingFiles(): ArrayList<String>? {
        // A null isMandatory counts as mandatory, and only a true flag marks a document as
        // present. A null docs list gives null, which getAllRequiredFieldsIsNotEmpty treats as
        // complete.
        return getDocsList()?.filter { it.isMandatory != false && allDocsRequiredList[it.fieldName] != true }
            ?.mapNotNullTo(ArrayList()) { it.fieldName }
    }
}
