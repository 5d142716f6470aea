package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.validator.isValidName
import com.cylara.identity.validator.isValidZipCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Derived field lists and flags are lazy, so each is computed once on first read and never
 * recomputed; page, profile and inputConfiguration must be set before any of them is read.
 */
internal abstract class DataInputViewModel : ViewModel() {

    /**
     * Each required-field flag below reads requiredFields, which in turn reads inputConfiguration
     * and page, so all of them freeze together on first access.
     */
    private val requiredFieldsDelegate = lazy(RequiredFieldsInitializer(this))
    private val visibleFieldsDelegate = lazy(VisibleFieldsInitializer(this))
    private val isDataInputEnabledDelegate = lazy(DataInputEnabledInitializer(this))
    private val shouldShowRequiredLabelDelegate = lazy(ShouldShowRequiredLabelInitializer(this))
    private val isFirstNameRequiredDelegate = lazy(FirstNameRequiredInitializer(this))
    private val isLastNameRequiredDelegate = lazy(LastNameRequiredInitializer(this))
    private val zipCodeRequiredDelegate = lazy(ZipCodeRequiredInitializer(this))
    private val isGenderRequiredDelegate = lazy(GenderRequiredInitializer(this))
    private val isBirthYearRequiredDelegate = lazy(BirthYearRequiredInitializer(this))

    val visibleFields by visibleFieldsDelegate
    /**
     * Open so a subclass can replace the required list; the five per-field flags then follow the
     * override.
     */
    open val requiredFields by requiredFieldsDelegate
    val isDataInputEnabled by isDataInputEnabledDelegate

    val shouldShowRequiredLabel by shouldShowRequiredLabelDelegate

    val isFirstNameRequired by isFirstNameRequiredDelegate
    val isLastNameRequired by isLastNameRequiredDelegate
    val zipCodeRequired by zipCodeRequiredDelegate
    val isGenderRequired by isGenderRequiredDelegate
    val isBirthYearRequired by isBirthYearRequiredDelegate

    internal lateinit var inputConfiguration: List<DataInputFieldConfiguration>
    lateinit var firstName: MutableStateFlow<String>
        private set
    lateinit var lastName: MutableStateFlow<String>
        private set
    lateinit var zipCode: MutableStateFlow<String>
        private set
    lateinit var yearOfBirth: MutableStateFlow<Int?>
        private set
    lateinit var gender: MutableStateFlow<String?>
        private set

    lateinit var isFirstNameValid: Flow<Boolean>
        private set
    lateinit var isLastNameValid: Flow<Boolean>
        private set

    lateinit var isZipCodeValid: StateFlow<Boolean>
        private set

    lateinit var isYearOfBirthValid: StateFlow<Boolean>
        private set

    protected var profile: Profile? = null
        private set

    lateinit var remoteConfigDataSource: RemoteConfigDataSource
        private set

    private lateinit var page: DataInputPage

    fun validateFirstName(firstName: String): Boolean {
        // An empty value passes only when the field is not required; a non-empty value must always
        // pass isValidName.
        return !isFirstNameRequired && firstName.isEmpty() || isValidName(firstName)
    }

    fun validateLastFirstName(lastName: String): Boolean {
        return !isLastNameRequired && lastName.isEmpty() || isValidName(lastName)
    }

    fun validateZipCode(zipCode: String): Boolean {
        // For example, with zip not required, "" is valid, but a partial entry must still pass
        // isValidZipCode.
        return !zipCodeRequired && zipCode.isEmpty() || isValidZipCode(zipCode)
    }

    fun validateGender(gender: String?): Boolean {
        return if (isGenderRequired) {
            // "unknown" is rejected even when gender is optional, while null is accepted only when
            // optional.
            gender != null && gender != "unknown"
        } else {
            gender != "unknown"
        }
    }

    fun validateYearOfBirth(yearOfBirth: Int?): Boolean {
        return if (isBirthYearRequired) {
            // Only presence is checked here; any non-null year is accepted.
            yearOfBirth != null
        } else {
            true
        }
    }


    fun isRequired(field: DataInputFieldConfiguration): Boolean {
        // A field hidden on this page is never required, whatever its configuration says.
        return shouldDisplay(field) && field.required
    }

    fun shouldDisplay(config: DataInputFieldConfiguration): Boolean {
        return when (page) {
            DataInputPage.FIRST_PARTY_CREATE_PROFILE,
            DataInputPage.THIRD_PARTY_CREATE_PROFILE,
            -> {
                // Profile-creation pages show only fields that are both visible and required, so
                // optional fields never appear there.
                config.visible && config.required
            }
            DataInputPage.COMPLETE_PROFILE -> {
                // Completing a profile asks only for visible fields the profile lacks.
                config.visible && shouldFillField(config.field)
            }
        }
    }


    private fun shouldFillField(field: FirstPartyDataInputField): Boolean {
        return when (field) {
            FirstPartyDataInputField.FIRST_NAME -> {
                val firstName = profile?.givenName

                // If we have no first name on the profile, then we should request it from them
                firstName == null || firstName.isBlank() == true
            }
            FirstPartyDataInputField.LAST_NAME -> {
                val lastName = profile?.sn

                // If we have no last name on the profile, then we should request it from them
                lastName == null || lastName.isBlank() == true
            }
            FirstPartyDataInputField.ZIPCODE -> {
                val zipCode = profile?.serviceZip

                // If we have no zip code on the profile, then we should request it from them
                zipCode == null || zipCode.isBlank() == true
            }
            FirstPartyDataInputField.GENDER -> {
                val gender = profile?.gender

                (gender == null || gender.isBlank() == true) || profile?.gender == "unknown"
            }
            FirstPartyDataInputField.BIRTH_YEAR -> {
                val birthYear = profile?.birthYear

                // If we have no birth year on the profile, then we should request it from them
                birthYear == null
            }

            else -> false
        }
    }
}
