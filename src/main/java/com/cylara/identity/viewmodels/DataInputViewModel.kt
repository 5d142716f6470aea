/*
 * Runs a profile data-entry form. Remote config supplies field settings, which are filtered by
 * page type and the stored profile into visible and required field lists held in lazy properties.
 * Each entered value lives in a MutableStateFlow, and small Flow wrappers map it through the
 * matching validate method. These validity flows are combined into isFormValid. The lazy values
 * are computed on first read and then fixed, so later config or profile changes do not alter them.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.validator.isValidName
import com.cylara.identity.validator.isValidZipCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.get
import org.koin.core.component.inject

abstract class DataInputViewModel(
    private val page: DataInputPage,
) : ViewModel(), IdentityKoinComponent {

    /**
     * Each initializer reads back into this model. The first read of any *Required flag computes
     * requiredFields, which in turn loads inputConfiguration.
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
     * Open so subclasses may replace the list. The *Required flags read this property, so an
     * override also drives them.
     */
    open val requiredFields by requiredFieldsDelegate
    val isDataInputEnabled by isDataInputEnabledDelegate

    val shouldShowRequiredLabel by shouldShowRequiredLabelDelegate

    val isFirstNameRequired by isFirstNameRequiredDelegate
    val isLastNameRequired by isLastNameRequiredDelegate
    val zipCodeRequired by zipCodeRequiredDelegate
    val isGenderRequired by isGenderRequiredDelegate
    val isBirthYearRequired by isBirthYearRequiredDelegate

    internal val inputConfiguration: List<DataInputFieldConfiguration> by lazy {
        remoteConfigDataSource.firstPartyDataInputConfiguration()
    }
    var firstName: MutableStateFlow<String> = MutableStateFlow("")
        private set
    var lastName: MutableStateFlow<String> = MutableStateFlow("")
        private set
    var zipCode: MutableStateFlow<String> = MutableStateFlow("")
        private set
    var yearOfBirth: MutableStateFlow<Int?> = MutableStateFlow(null)
        private set
    var gender: MutableStateFlow<String?> = MutableStateFlow(null)
        private set

    /**
     * Building these wrappers reads no configuration. They only call the validate methods once
     * collected, so construction touches none of the lazy flags.
     */
    var isFirstNameValid: Flow<Boolean> = FirstNameValidityFlow(this, firstName)
        private set
    var isLastNameValid: Flow<Boolean> = LastNameValidityFlow(this, lastName)
        private set

    /**
     * Lazily starts upstream at the first collector and serves false until the first mapped value
     * arrives, so isFormValid can briefly report false.
     */
    var isZipCodeValid: StateFlow<Boolean> =
        ZipCodeValidityFlow(this, zipCode).stateIn(viewModelScope, SharingStarted.Lazily, false)
        private set

    var isYearOfBirthValid: StateFlow<Boolean> =
        YearOfBirthValidityFlow(this, yearOfBirth).stateIn(viewModelScope, SharingStarted.Lazily, false)
        private set

    /** Every entered field is valid, or first-party data input is off. */
    val isFormValid: Flow<Boolean> = OptionalOrDisabledFlow(
        this,
        combine(
            listOf(isFirstNameValid, isLastNameValid, isZipCodeValid, isYearOfBirthValid, GenderValidityFlow(this, gender))
        ) { valid -> valid.all { it } },
    )

    /** The signed-in user's stored profile. */
    protected val profile: Profile?
        get() = get<UserAuthenticationCoordinator>().profile

    /**
     * Declared after the flows above, so nothing may read it during construction before this line
     * runs. Until then its delegate does not exist.
     */
    val remoteConfigDataSource: RemoteConfigDataSource by inject()


    /**
     * Parsed as (not required and empty) or isValidName. Example: if the field is not required, ""
     * gives true; if it is required, the result depends on isValidName alone.
     */
    fun validateFirstName(firstName: String): Boolean {
        return !isFirstNameRequired && firstName.isEmpty() || firstName.isValidName()
    }

    /**
     * Same rule as validateFirstName, keyed to the last-name required flag.
     */
    fun validateLastFirstName(lastName: String): Boolean {
        return !isLastNameRequired && lastName.isEmpty() || lastName.isValidName()
    }

    /**
     * Empty text passes only when the zip code is not required; otherwise isValidZipCode decides.
     */
    fun validateZipCode(zipCode: String): Boolean {
        return !zipCodeRequired && zipCode.isEmpty() || zipCode.isValidZipCode()
    }

    /**
     * "unknown" never passes. Null passes only when gender is not required.
     */
    fun validateGender(gender: String?): Boolean {
        return if (isGenderRequired) {
            gender != null && gender != "unknown"
        } else {
            gender != "unknown"
        }
    }

    /**
     * Only presence is checked. When the year is required, null fails and any year passes;
     * otherwise every value passes.
     */
    fun validateYearOfBirth(yearOfBirth: Int?): Boolean {
        return if (isBirthYearRequired) {
            yearOfBirth != null
        } else {
            true
        }
    }


    /**
     * A field counts as required only if it is also displayed, so a hidden field never blocks the
     * form.
     */
    fun isRequired(field: DataInputFieldConfiguration): Boolean {
        return shouldDisplay(field) && field.required
    }

    fun shouldDisplay(config: DataInputFieldConfiguration): Boolean {
        // On the create-profile pages, a field appears only if it is both visible and marked
        // required. On COMPLETE_PROFILE, a visible field appears only if the profile lacks it; for
        // example, visible FIRST_NAME with givenName "Ann" stays hidden.
        return when (page) {
            DataInputPage.FIRST_PARTY_CREATE_PROFILE,
            DataInputPage.THIRD_PARTY_CREATE_PROFILE,
            -> {
                config.visible && config.required
            }
            DataInputPage.COMPLETE_PROFILE -> {
                config.visible && shouldFillField(config.field)
            }
        }
    }


    /**
     * A null profile makes every listed field need filling. Fields not listed here never need
     * filling.
     */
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
            // Gender also needs filling when it is stored as "unknown", the value validateGender
            // rejects.
            FirstPartyDataInputField.GENDER -> {
                val gender = profile?.gender

                (gender == null || gender.isBlank() == true) || profile?.gender == "unknown"
            }
            // Any stored year, whatever its value, counts as filled.
            FirstPartyDataInputField.BIRTH_YEAR -> {
                val birthYear = profile?.birthYear

                // If we have no birth year on the profile, then we should request it from them
                birthYear == null
            }

            else -> false
        }
    }
}
