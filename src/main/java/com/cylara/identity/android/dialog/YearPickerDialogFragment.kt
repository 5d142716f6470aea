/*
 * Provides a dialog for picking a year between 99 and 18 years before the current year, with the
 * newest year at the top of the picker wheel. Once the view exists, the title takes accessibility
 * focus, the picker is filled and the buttons are wired. OK publishes the chosen year as a
 * fragment result under a private key, and Cancel only dismisses. The companion's show opens the
 * dialog, and its setFragmentResultListener turns incoming results into success or cancel
 * callbacks.
 */
package com.cylara.identity.android.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText

import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner

import by.kirich1409.viewbindingdelegate.viewBinding

import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.DialogYearPickerBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.setAccessibilityRole

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * currentValue is a constructor argument and is not saved in arguments, so a fragment recreated by
 * the system, through the no-argument constructor, starts with none.
 */
class YearPickerDialogFragment(private val currentValue: Int? = null) : DialogFragment(R.layout.dialog_year_picker) {
    private val binding by viewBinding(DialogYearPickerBinding::bind)

    /**
     * Built once per instance on first use. If the current year is Y, it holds Y-18 down to Y-99,
     * which is 82 strings, with index 0 as the newest year.
     */
    private val dates by lazy {
        val now = Clock.System.now()
        val nowLDT = now.toLocalDateTime(TimeZone.currentSystemDefault())
        val maxYear = nowLDT.year - 18
        val minYear = nowLDT.year - 99
        (minYear..maxYear).map { it.toString() }.sortedDescending().toTypedArray()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTitle()
        setupPicker()
        setupButtons()
    }

    private fun setupTitle() {
        binding.title.also {
            it.setAccessibilityRole(ViewRole.Heading)
            it.requestAccessibilityFocus()
        }
    }

    private fun setupPicker() {
        with(binding.yearPicker) {
            // If currentValue is null, it becomes "null", which is not found; a year outside the
            // range is not found either. Both fall back to index 10, which is Y-28.
            val value = dates.indexOf(currentValue.toString()).takeIf { it >= 0 } ?: 10
            displayedValues = dates
            wrapSelectorWheel = false
            // The picker's values are indices into dates, from 0 to 81, and displayedValues
            // supplies the year text.
            maxValue = dates.count() - 1
            minValue = 0
            this.value = value
            updateInputType(this)
        }
    }

    // Makes the picker's inner text fields open a numeric keyboard
    private fun updateInputType(npv: ViewGroup) {
        for (child in npv.children) {
            if (child is ViewGroup) {
                updateInputType(child)
            } else if (child is EditText) {
                child.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    private fun setupButtons() {
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.okButton.setOnClickListener { setResultAndDismiss() }
    }

    private fun setResultAndDismiss() {
        // The picker value is converted back to a year. If the text does not parse, no result is
        // sent, but the dialog still dismisses.
        dates[binding.yearPicker.value].toIntOrNull()?.let { selectedYear ->
            setFragmentResult(RESULT_KEY, bundleOf("year" to selectedYear))
        }
        dismiss()
    }

    companion object {
        private const val RESULT_KEY = "year_picker_result_key"

        fun show(currentValue: Int?, fragmentManager: FragmentManager) {
            // The class's qualified name serves as the fragment tag.
            YearPickerDialogFragment(currentValue = currentValue).show(fragmentManager, YearPickerDialogFragment::class.qualifiedName)
        }

        fun setFragmentResultListener(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            onCancel: () -> Unit,
            onSuccess: (Int) -> Unit
        ) {
            fragmentManager.setFragmentResultListener(RESULT_KEY, lifecycleOwner) { _, result ->
                val year = result.getInt("year", Int.MIN_VALUE)
                // Int.MIN_VALUE marks a result bundle that has no "year" entry, and such a result
                // is routed to onCancel.
                if (year != Int.MIN_VALUE) {
                    onSuccess(year)
                } else {
                    onCancel()
                }
            }
        }
    }
}
