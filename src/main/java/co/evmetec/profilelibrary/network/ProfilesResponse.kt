/*
 * Models the JSON returned for profile listings, mapped by the SerializedName keys, and holds the
 * rules that check a user's answers to each profile's requirements. A Profile carries basic,
 * grouped and extra requirement lists. Each ResponseRequirements judges its own answer by field
 * name first and falls back to its Type's server-supplied regex. Type turns that regex from
 * slash-delimited form into a Java pattern, and also offers fixed date and email checks that
 * isValid does not call. Every field is nullable, so absent JSON keys become null.
 */
package co.evmetec.profilelibrary.network

import android.util.Patterns
import co.evmetec.profilelibrary.TextValidator
import com.google.gson.annotations.SerializedName
import java.util.regex.Matcher
import java.util.regex.Pattern

class ProfilesResponse(
    @SerializedName("data") val data: List<Profile>? = null
) {

    class Profile(
        @SerializedName("display_order") val displayOrder: Int? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("discount_percent") val discountPercent: Int? = null,
        @SerializedName("basic_requirements") val basicRequirements: List<ResponseRequirements>? = null,
        @SerializedName("groups_requirements") val groupsRequirements: List<ResponseGroupRequirements>?,
        @SerializedName("external_id") val externalId: String? = null,
        @SerializedName("is_ravkav_profile") val isRavkavProfile: Boolean? = null,
        @SerializedName("extra_requirements") val extraRequirement: List<ProfileExtraRequirement>? = null
    ) {
        companion object {
            const val EXTERNAL_ID_REGULAR_0 = "0"
            const val EXTERNAL_ID_REGULAR_1 = "1"
            const val EXTERNAL_ID_STUDENT = "19"
            const val EXTERNAL_ID_YOUNGSTER = "47"
        }

        /**
         * A null externalId fails each comparison, so such a profile is neither regular, student
         * nor youngster.
         */
        fun isRegular(): Boolean = externalId == EXTERNAL_ID_REGULAR_0 || externalId == EXTERNAL_ID_REGULAR_1
        fun isStudent() = externalId == EXTERNAL_ID_STUDENT
        fun isYoungster(): Boolean = externalId == EXTERNAL_ID_YOUNGSTER
        /**
         * True for regular and student profiles only; it is computed on each read, so it follows
         * externalId.
         */
        val useIdentificationSelection: Boolean
            get() = isRegular() || isStudent()
    }

    /**
     * Setters are private, so once these fields are filled from JSON, other code can only read
     * them.
     */
    class ProfileExtraRequirement {
        @SerializedName("field_name")
        var fieldName: String? = null
            private set

        @SerializedName("type")
        var type: ResponseRequirements.Type? = null
            private set

        @SerializedName("description")
        var description: String? = null
            private set

        @SerializedName("place_holder")
        var placeHolder: String? = null
            private set

        @SerializedName("is_mandatory")
        var isMandatory: Boolean? = null
            private set
    }

    class ResponseGroupRequirements {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("id")
        var id: Int? = null

        @SerializedName("requirements")
        var requirements: ArrayList<ResponseRequirements>? = null
    }

    class ResponseRequirements(
        @SerializedName("description") val description: String? = null,
        @SerializedName("field_name") val fieldName: String? = null,
        @SerializedName("id") val id: Int? = null,
        @SerializedName("is_mandatory") val isMandatory: Boolean? = null,
        @SerializedName("type") val type: Type? = null,
    ) {
        companion object {
            const val FIELD_NAME_BIRTH_DATE = "date_of_birth"
            const val FIELD_NAME_IS_PASSPORT = "is_passport"
            const val FIELD_NAME_ID_NUMBER = "id_number"
            const val FIELD_NAME_FIRST_NAME = "first_name"
            const val FIELD_NAME_LAST_NAME = "last_name"
            const val FIELD_NAME_ACADEMIC_INSTITUTE = "academic_institute"
            const val FIELD_NAME_RESIDENTIAL_SETTLEMENT = "residential_settlement"
        }

        /**
         * Picker-style fields (list, date or gender) pass without looking at the value. The
         * ID-number field is checked as a passport only when isPassport is exactly true, so null
         * or false means an Israeli ID check. Every other field goes to the type's regex.
         */
        fun isValid(filedValue: String, isPassport: Boolean?): Boolean {
            val isValid =
                when {
                    isPick() -> true
                    isIdNumber() -> if (isPassport == true) {
                        TextValidator.validatePassport(filedValue)
                    } else {
                        TextValidator.validateIsraeliId(filedValue)
                    }

                    else -> isValidGeneric(filedValue)
                }
            return isValid
        }

        /**
         * A requirement without a type is never valid, whatever the value.
         */
        private fun isValidGeneric(filedValue: String): Boolean = (type != null) && type.isValid(filedValue)

        fun isFirstName(): Boolean {
            return fieldName == FIELD_NAME_FIRST_NAME
        }

        fun isLastName(): Boolean {
            return fieldName == FIELD_NAME_LAST_NAME
        }

        fun isResidentialSettlements(): Boolean {
            return fieldName == FIELD_NAME_RESIDENTIAL_SETTLEMENT
        }

        fun isAcademicInstitutes(): Boolean {
            return fieldName == FIELD_NAME_ACADEMIC_INSTITUTE
        }

        fun isPickFromList(): Boolean {
            return isResidentialSettlements() || isAcademicInstitutes()
        }

        fun isBirthData(): Boolean {
            return fieldName == FIELD_NAME_BIRTH_DATE
        }

        fun isIdNumber(): Boolean {
            return fieldName == FIELD_NAME_ID_NUMBER
        }

        fun isDate(): Boolean {
            return type?.isDate() == true
        }

        fun isGender(): Boolean {
            return type?.isGender() == true
        }

        /**
         * isValid tests this first, so a field that counts as a pick is accepted even if its name
         * is the ID-number field.
         */
        fun isPick(): Boolean {
            return isPickFromList() || isDate() || isGender()
        }

        class Type(
            @SerializedName("description") val description: String?,
            @SerializedName("data_type") val dataType: String?,
            @SerializedName("validation_regex") val validationRegex: String?
        ) {

            fun isDate(): Boolean {
                return dataType == DATA_TYPE_DATE
            }

            fun isGender(): Boolean {
                return dataType == DATA_TYPE_GENDER
            }

            fun isEmail(): Boolean {
                return description == DESCRIPTION_EMAIL
            }

            // Strips the surrounding "/.../" delimiters and unescapes double backslashes
            private fun getRegexJava(): String {
                val regex = validationRegex ?: ""
                // Too short to hold both delimiters; the empty result makes isValid reject every
                // nonempty value.
                if (regex.length < 2) return ""
                var javaRegex = ""
                // Example: the text /^\\d{9}$/ becomes ^\d{9}$ after slicing between the first and
                // last slash and collapsing the doubled backslash.
                val firstIndex = regex.indexOf("/")
                val lastIndex = regex.lastIndexOf("/")
                // When no slash is found, or the last one sits before index 2, the result stays
                // empty.
                if (firstIndex >= 0 && lastIndex >= 2) {
                    javaRegex = regex.substring(firstIndex + 1, lastIndex)
                    javaRegex = javaRegex.replace("\\\\", "\\")
                }
                return javaRegex
            }

            private fun getRegexJavaEmail(): Pattern = Patterns.EMAIL_ADDRESS

            private fun getRegexJavaDate(): String = DATE_REGEX

            /**
             * The pattern is compiled on every call and must match the whole string, not just part
             * of it; empty input is rejected before any regex runs.
             */
            fun isValid(s: String): Boolean {
                if (s.isEmpty()) {
                    return false
                }
                val regex = getRegexJava()
                val pattern: Pattern = Pattern.compile(regex)
                val matcher: Matcher = pattern.matcher(s)
                return matcher.matches()
            }

            /**
             * Ignores the server regex and checks shape only: a four-digit year, month 1 to 12 and
             * day 1 to 31, each with an optional leading zero, joined by hyphens.
             */
            fun isValidDate(s: String): Boolean {
                if (s.isEmpty()) {
                    return false
                }
                val regex = getRegexJavaDate()
                val pattern: Pattern = Pattern.compile(regex)
                val matcher: Matcher = pattern.matcher(s)
                return matcher.matches()
            }

            /**
             * Uses Android's built-in email pattern instead of validationRegex.
             */
            fun isValidEmail(s: String): Boolean {
                if (s.isEmpty()) {
                    return false
                }
                val pattern = getRegexJavaEmail()
                return pattern.matcher(s).matches()
            }

            companion object {
                /**
                 * These gender constants are public, unlike the private data_type and description
                 * keys that isDate, isGender and isEmail compare against.
                 */
                const val DATE_TYPE_GENDER_MALE = "MALE"
                const val DATE_TYPE_GENDER_FEMALE = "FEMALE"
                private const val DATA_TYPE_DATE = "date"
                private const val DATA_TYPE_GENDER = "gender"
                private const val DESCRIPTION_EMAIL = "mail"
                const val DATE_REGEX = "^\\d{4}\\-(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])$"
            }
        }
    }
}
