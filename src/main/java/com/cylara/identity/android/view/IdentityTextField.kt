package com.cylara.identity.android.view

import android.content.Context
import android.text.Editable
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import com.cylara.identity.android.databinding.IdentityTextFieldBinding
import com.cylara.identity.android.ext.isPresent

/**
 * The SDK's text field: a TextInputLayout with its edit text and an inline error line under it.
 * Text, hint, masking and focus calls go to the edit text; errors show in the inline line.
 */
class IdentityTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = IdentityTextFieldBinding.inflate(LayoutInflater.from(context), this, true)

    private var fieldHint: CharSequence? = null
    private var required = false

    init {
        binding.inlineError.isPresent = false
    }

    val text: Editable?
        get() = binding.editText.text

    fun setText(text: CharSequence?) {
        binding.editText.setText(text)
    }

    /** The hint; a required field shows it with a trailing asterisk. */
    var hint: CharSequence?
        get() = fieldHint
        set(value) {
            fieldHint = value
            showHint()
        }

    fun setRequired(isRequired: Boolean) {
        required = isRequired
        showHint()
    }

    private fun showHint() {
        val hint = fieldHint
        binding.textInputLayout.hint = if (required && !hint.isNullOrEmpty()) "$hint*" else hint
    }

    var transformationMethod: TransformationMethod?
        get() = binding.editText.transformationMethod
        set(value) {
            binding.editText.transformationMethod = value
        }

    fun setSelection(index: Int) {
        binding.editText.setSelection(index)
    }

    fun doAfterTextChanged(action: (Editable?) -> Unit) {
        binding.editText.doAfterTextChanged(action)
    }

    /** Focus changes of the edit text, reported as whether it now has focus. */
    fun setOnFocusChangeListener(listener: (hasFocus: Boolean) -> Unit) {
        binding.editText.setOnFocusChangeListener { _, hasFocus -> listener(hasFocus) }
    }

    /** Focus changes of the edit text, reported with this field as the view. */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        binding.editText.onFocusChangeListener =
            listener?.let { OnFocusChangeListener { _, hasFocus -> it.onFocusChange(this, hasFocus) } }
    }

    override fun isFocused(): Boolean = binding.editText.isFocused

    fun setErrorEnabled(enabled: Boolean) {
        binding.textInputLayout.isErrorEnabled = enabled
    }

    fun setErrorMessage(message: CharSequence?) {
        binding.inlineError.text = message
    }

    fun setErrorVisible(visible: Boolean) {
        binding.inlineError.isPresent = visible
    }

    /** Whether the inline error line shows [text] now. */
    fun isErrorShown(text: CharSequence): Boolean =
        binding.inlineError.isPresent && binding.inlineError.text.toString() == text.toString()

    fun setEndIconVisible(visible: Boolean) {
        binding.textInputLayout.isEndIconVisible = visible
    }
}
