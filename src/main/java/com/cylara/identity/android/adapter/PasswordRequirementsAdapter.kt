/*
 * Renders the results of password rules (Condition) as rows, each with an icon, coloured text and
 * a spoken description. ListAdapter diffs each submitted list against the previous one through
 * DiffCallback, which matches rows by condition type. bind chooses the icon, text colour and label
 * through the top-level helpers below. The focus flag is shared by every row: while the field is
 * focused, a failing MUST_EXCEED_NINE_CHARS, MUST_CONTAIN_LETTER or MUST_CONTAIN_NUMBER rule shows
 * grey instead of red error styling, and any change to the flag rebinds all rows.
 */
package com.cylara.identity.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.PasswordRequirementRowBinding
import com.cylara.identity.helpers.Condition
import com.cylara.identity.helpers.ConditionType

internal class PasswordRequirementsAdapter :
    ListAdapter<Condition, PasswordRequirementsAdapter.ViewHolder>(DiffCallback) {

    /**
     * Focus is not part of any Condition, so resubmitting the same list would find no differences.
     * The full notifyDataSetChanged is what makes the rows pick up a new focus state.
     */
    var isPasswordFieldFocused: Boolean = false
        set(value) {
            field = value
            // Icons and colours of every row depend on the focus state
            super.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PasswordRequirementRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        holder.bind(item)
    }

    inner class ViewHolder(
        private val binding: PasswordRequirementRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(condition: Condition) {
            with(binding) {
                root.visibility = View.VISIBLE
                requirementImage.setImageResource(
                    getIconResource(condition, isPasswordFieldFocused)
                )
                requirementText.let {
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            getTextColor(condition, isPasswordFieldFocused)
                        )
                    )
                    // The condition type is passed as a format argument. Per String.format, a
                    // resource without a matching placeholder simply ignores it.
                    it.text = it.context.getString(
                        getNameResource(condition),
                        condition.type
                    )
                    // Wraps the visible label in a checked or unchecked phrase, so screen readers
                    // announce the pass state that the icon and colour otherwise show only
                    // visually.
                    val descriptionRes = if (condition.passed) {
                        R.string.identity_password_validation_checked_content_description
                    } else {
                        R.string.identity_password_validation_unchecked_content_description
                    }
                    it.contentDescription = it.context.getString(descriptionRes, it.text)
                }
            }
        }
    }

    /**
     * Rows are matched by type, so a condition whose pass state flips counts as the same row with
     * changed content and is rebound in place. Contents are compared with equals.
     */
    private object DiffCallback : DiffUtil.ItemCallback<Condition>() {
        override fun areItemsTheSame(oldItem: Condition, newItem: Condition): Boolean {
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: Condition, newItem: Condition): Boolean {
            return oldItem == newItem
        }
    }
}

/**
 * Checks run in order and passed wins. A failing rule gets the neutral icon only when the field is
 * focused and shouldAlwaysAppear is true. For example, a failing MUST_CONTAIN_NUMBER shows the
 * neutral icon while focused and the red one when unfocused, and a failing CANNOT_CONTAIN_SPACES
 * is red in both cases.
 */
private fun getIconResource(condition: Condition, isFocused: Boolean): Int {
    return when {
        condition.passed -> R.drawable.identity_valid_password_requirement
        isFocused && shouldAlwaysAppear(condition) -> {
            R.drawable.identity_invalid_password_requirement
        }
        else -> R.drawable.identity_invalid_password_requirement_red
    }
}

/**
 * Uses the same order of checks as getIconResource, so the text colour always agrees with the
 * icon. The result is a colour resource id that bind resolves through ContextCompat.getColor.
 */
private fun getTextColor(condition: Condition, isFocused: Boolean): Int {
    return when {
        condition.passed -> {
            android.R.color.black
        }
        isFocused && shouldAlwaysAppear(condition) -> {
            R.color.identityGrey
        }
        else -> {
            R.color.identityErrorTextColor
        }
    }
}

/**
 * Maps each listed type to its label resource. Any other type gets a generic fallback label
 * instead of throwing.
 */
private fun getNameResource(condition: Condition): Int {
    return when (condition.type) {
        ConditionType.MUST_EXCEED_NINE_CHARS -> {
            R.string.identity_password_validation_at_least_10_chars
        }
        ConditionType.MUST_CONTAIN_LETTER -> {
            R.string.identity_password_validation_contains_letter
        }
        ConditionType.MUST_CONTAIN_NUMBER -> {
            R.string.identity_password_validation_contains_number
        }
        ConditionType.CANNOT_EXCEED_MAX_LENGTH -> {
            R.string.identity_password_validation_fewer_than_257
        }
        ConditionType.CANNOT_CONTAIN_PASSWORD -> {
            R.string.identity_password_validation_cannot_contain_password
        }
        ConditionType.CANNOT_CONTAIN_FORBIDDEN_CHAR -> {
            R.string.identity_password_validation_cannot_contain_forbidden_characters
        }
        ConditionType.CANNOT_CONTAIN_EMAIL -> {
            R.string.identity_password_validation_cannot_contain_email
        }
        ConditionType.CANNOT_CONTAIN_SPACES -> {
            R.string.identity_password_validation_cannot_contain_spaces
        }
        else -> {
            R.string.identity_fallback_password_validation
        }
    }
}

/**
 * Only these three types get neutral styling while the field is focused. Every other failing rule
 * stays red regardless of focus.
 */
private fun shouldAlwaysAppear(condition: Condition) = when (condition.type) {
    ConditionType.MUST_EXCEED_NINE_CHARS,
    ConditionType.MUST_CONTAIN_LETTER,
    ConditionType.MUST_CONTAIN_NUMBER -> true
    else -> false
}
