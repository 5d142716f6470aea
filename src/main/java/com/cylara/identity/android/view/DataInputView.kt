/*
 * Renders a form for first name, last name, birth year, gender and zip code, and binds it both
 * ways to a DataInputViewModel. setUp must run once before anything else: it stores the view
 * model, fills each shown field from the view model's current values, registers the year picker's
 * result handling, then starts coroutines that follow the view model's flows. Typed text goes
 * straight into the view model, and the validity flows come back to toggle end icons and errors.
 * Birth year and gender are never typed; a dialog or popup menu writes the view model, and
 * collectors copy the value back into the field.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner

import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.DataInputViewBinding
import com.cylara.identity.android.dialog.YearPickerDialogFragment
import com.cylara.identity.android.ext.getPresent
import com.cylara.identity.android.ext.hideSoftInput
import com.cylara.identity.android.ext.parse
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.android.ext.showPopUpMenu
import com.cylara.identity.android.ext.stringRes
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.FirstPartyDataInputField.BIRTH_YEAR
import com.cylara.identity.model.FirstPartyDataInputField.FIRST_NAME
import com.cylara.identity.model.FirstPartyDataInputField.GENDER
import com.cylara.identity.model.FirstPartyDataInputField.LAST_NAME
import com.cylara.identity.model.FirstPartyDataInputField.ZIPCODE
import com.cylara.identity.model.Gender
import com.cylara.identity.viewmodels.DataInputViewModel

class DataInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent set to true, so the layout's children become children of this
     * FrameLayout as soon as it is constructed.
     */
    private val binding = DataInputViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set only by setUp; reading it earlier throws UninitializedPropertyAccessException, so setUp
     * must run before any other use of the view.
     */
    lateinit var viewModel: DataInputViewModel

    /**
     * The view model is assigned first because each of the setup steps below reads it.
     */
    fun setUp(viewModel: DataInputViewModel, fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, scope: LifecycleCoroutineScope) {
        this.viewModel = viewModel

        setupInputs(fragmentManager)
        setupYearPicker(fragmentManager, lifecycleOwner)
        collectState(scope)
    }

    private fun setupInputs(fragmentManager: FragmentManager) {
        with(binding) {
            // A disabled form hides the whole root, but the fields below are still configured.
            root.setPresent(viewModel.isDataInputEnabled)
            requiredLabel.setPresent(viewModel.shouldShowRequiredLabel)

            firstName.run {
                setPresent(viewModel.visibleFields.contains(FIRST_NAME))

                // Text, hint and listeners are only applied to a shown field, so a hidden field
                // never writes back to the view model.
                if (getPresent()) {
                    setText(viewModel.firstName.value)
                    hint = getAsHint(FIRST_NAME)
                    setRequired(viewModel.isFirstNameRequired)
                    // Every text change is copied into the view model, which drives the
                    // isFirstNameValid collector below.
                    doAfterTextChanged { viewModel.firstName.value = it.toStringOrEmpty() }
                }
            }

            lastName.run {
                setPresent(viewModel.visibleFields.contains(LAST_NAME))

                if (getPresent()) {
                    hint = getAsHint(LAST_NAME)
                    setText(viewModel.lastName.value)
                    setRequired(viewModel.isLastNameRequired)
                    doAfterTextChanged { viewModel.lastName.value = it.toStringOrEmpty() }
                }
            }
            birthYear.run {
                setPresent(viewModel.visibleFields.contains(BIRTH_YEAR))

                if (getPresent()) {
                    hint = getAsHint(BIRTH_YEAR)
                    setText(viewModel.yearOfBirth.value.toStringOrEmpty())
                    setRequired(viewModel.isBirthYearRequired)
                    // Gaining focus opens the picker in place of the keyboard; dropping focus
                    // straight away means the next tap gains focus again and reopens it.
                    setOnFocusChangeListener { hasFocus ->
                        if (hasFocus) {
                            hideSoftInput()
                            clearFocus()
                            YearPickerDialogFragment.show(viewModel.yearOfBirth.value, fragmentManager)
                        }
                    }
                }
            }

            gender.run {
                setPresent(viewModel.visibleFields.contains(GENDER))

                if (getPresent()) {
                    hint = getAsHint(GENDER)
                    setText(Gender.stringRes(viewModel.gender.value)?.let { id -> context.getString(id) })
                    setRequired(viewModel.isGenderRequired)
                    setOnFocusChangeListener { v, hasFocus ->
                        if (hasFocus) {
                            hideSoftInput()
                            clearFocus()
                            // The chosen menu item is passed to selectGender, which updates the
                            // view model; collectGender then fills the field.
                            v.showPopUpMenu(R.menu.identity_gender_popup_menu, ::selectGender)
                        }
                    }
                }
            }

            zipCode.run {
                setPresent(viewModel.visibleFields.contains(ZIPCODE))

                if (getPresent()) {
                    hint = getAsHint(ZIPCODE)
                    setText(viewModel.zipCode.value)
                    setRequired(viewModel.zipCodeRequired)
                    doAfterTextChanged { viewModel.zipCode.value = it.toStringOrEmpty() }
                    // The zip error shows only after focus leaves a non-empty, invalid value; for
                    // example, leaving an invalid "12" shows it, and coming back into the field
                    // hides it.
                    setOnFocusChangeListener { hasFocus ->
                        setErrorVisible(!viewModel.isZipCodeValid.value && !hasFocus && viewModel.zipCode.value.isNotEmpty())
                    }
                }
            }
        }
    }

    private fun setupYearPicker(fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner) {
        // The first callback shows the birth-year error from the view model's current validity;
        // the second stores the chosen year, which collectBirthYear then writes into the field.
        YearPickerDialogFragment.setFragmentResultListener(fragmentManager, lifecycleOwner, { binding.birthYear.setErrorVisible(!viewModel.isYearOfBirthValid.value) }, { viewModel.yearOfBirth.value = it })
    }

    private fun collectState(scope: LifecycleCoroutineScope) {
        // Each flow gets its own coroutine because collect suspends for as long as its flow keeps
        // emitting, so one coroutine collecting them in turn would never reach the later ones.
        scope.launchWhenCreated { collectFirstName() }
        scope.launchWhenCreated { collectLastName() }
        scope.launchWhenCreated { collectBirthYear() }
        scope.launchWhenCreated { collectDateOfBirthValid() }
        scope.launchWhenCreated { collectZipCode() }
        scope.launchWhenCreated { collectGender() }
    }

    private suspend fun collectFirstName() {
        viewModel.isFirstNameValid.collect { isValid ->
            binding.firstName.run {
                // An empty field shows neither the tick nor the error, and a blank but non-empty
                // value such as "  " can show the error yet never the tick.
                setEndIconVisible(isValid && !viewModel.firstName.value.isBlank())
                setErrorVisible(!isValid && viewModel.firstName.value.isNotEmpty())
            }
        }
    }

    private suspend fun collectLastName() {
        viewModel.isLastNameValid.collect { isValid ->
            binding.lastName.run {
                setEndIconVisible(isValid && !viewModel.lastName.value.isBlank())
                setErrorVisible(!isValid && viewModel.lastName.value.isNotEmpty())
            }
        }
    }

    /**
     * This keeps the field in step with the year picker, since the field itself never accepts
     * typed text.
     */
    private suspend fun collectBirthYear() {
        viewModel.yearOfBirth.collect { dateOfBirth ->
            binding.birthYear.setText(dateOfBirth.toStringOrEmpty())
        }
    }

    private suspend fun collectDateOfBirthValid() {
        viewModel.isYearOfBirthValid.collect { isValid ->
            binding.birthYear.run {
                setEndIconVisible(isValid && viewModel.yearOfBirth.value != null)
                // Only clears the error; setting it is left to the picker's result callback.
                if (isValid) setErrorVisible(false)
            }
        }
    }

    private suspend fun collectZipCode() {
        viewModel.isZipCodeValid.collect { isValid ->
            binding.zipCode.run {
                // Only the tick is driven here; the zip error is left to the focus listener so it
                // does not flash while typing.
                setEndIconVisible(isValid && viewModel.zipCode.value.isNotBlank())
            }
        }
    }

    private suspend fun collectGender() {
        viewModel.gender.collect { gender ->
            binding.gender.setText(Gender.stringRes(gender)?.let { id -> context.getString(id) })
        }
    }

    private fun selectGender(item: MenuItem) {
        // Gender.parse turns the chosen menu item into the value stored in the view model.
        viewModel.gender.value = Gender.parse(item)
    }

    private fun getAsHint(field: FirstPartyDataInputField): String? {
        // Fields without a mapped string resource fall through to null, and the elvis return then
        // gives them no hint.
        val stringId = when (field) {
            FIRST_NAME -> R.string.identity_first_name_field_hint
            LAST_NAME -> R.string.identity_last_name_field_hint
            BIRTH_YEAR -> R.string.identity_birth_year_field_hint
            GENDER -> R.string.identity_gender_field_hint
            ZIPCODE -> R.string.identity_zip_code_field_hint
            else -> null
        } ?: return null
        return context.getString(stringId)
    }
}
