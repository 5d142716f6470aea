/*
 * Wraps an inflated checkbox and a separate label, exposing the label text and the checkbox's
 * checked and enabled state as its own. Styled attributes are read once in init to configure the
 * label, and clicks on the root or the label toggle the checkbox, which drives any registered
 * checked-change listener.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.IdentityCheckboxBinding

class IdentityCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Must stay above the init block, which reads it.
     */
    private val binding = IdentityCheckboxBinding.inflate(LayoutInflater.from(context), this, true)

    val label: TextView
        get() = binding.label

    var text: CharSequence
        get() = binding.label.text
        set(value) {
            binding.label.text = value
        }

    var isChecked: Boolean
        get() = binding.checkbox.isChecked
        set(value) {
            binding.checkbox.isChecked = value
        }

    /**
     * Reports the inner checkbox's state rather than the frame's own flag.
     */
    override fun isEnabled(): Boolean = binding.checkbox.isEnabled

    /**
     * Keeps frame, checkbox and label in step so the label also renders its disabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.checkbox.isEnabled = enabled
        binding.label.isEnabled = enabled

    }

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.IdentityCheckbox,
            defStyleAttr,
            R.style.IdentityTheme
        ).apply {

            // Goes through the setEnabled override above; a missing attribute leaves the control
            // enabled.
            isEnabled = getBoolean(R.styleable.IdentityCheckbox_enabled, true)

            binding.root.setOnClickListener { binding.checkbox.toggle() }
            binding.label.apply {
                setOnClickListener { binding.checkbox.toggle() }

                // Zero (absent or a literal) becomes null.
                val textResourceId = getResourceId(R.styleable.IdentityCheckbox_text, 0).let {
                    if (it != 0) it else null
                }
                val text = getString(R.styleable.IdentityCheckbox_text)
                // A string reference wins over a literal; either is parsed as HTML, and with
                // neither the label text is null.
                this.text = when {
                    textResourceId != null -> Html.fromHtml(context.getString(textResourceId))
                    text != null -> Html.fromHtml(text)
                    else -> null
                }

                // singleLine overrides maxLines; the -1 default marks maxLines as unset, so only
                // values of 0 or more are applied.
                if (getBoolean(R.styleable.IdentityCheckbox_singleLine, false)) {
                    isSingleLine = true
                } else {
                    val maxLines = getInt(R.styleable.IdentityCheckbox_maxLines, -1)
                    if (maxLines >= 0) {
                        this.maxLines = maxLines
                    }
                }

                // -1 means unset; COMPLEX_UNIT_PX avoids scaling the pixel value again.
                val textSize = getDimensionPixelSize(R.styleable.IdentityCheckbox_textSize, -1)
                if (textSize >= 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }

                // TypedArray.getFont needs API 26, so older devices keep the layout's font.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getFont(R.styleable.IdentityCheckbox_fontFamily)?.let { typeface = it }
                }

                // A literal color value yields 0 and is skipped; AppCompatResources keeps
                // state-dependent selectors.
                val textColor = getResourceId(R.styleable.IdentityCheckbox_textColor, 0)
                    .let { if (it != 0) it else null }
                if (textColor != null) {
                    val colorStateList = AppCompatResources.getColorStateList(context, textColor)
                    setTextColor(colorStateList)
                }
                val linkTextColor = getResourceId(R.styleable.IdentityCheckbox_textColorLink, 0)
                    .let { if (it != 0) it else null }
                if (linkTextColor != null) {
                    val colorStateList =
                        AppCompatResources.getColorStateList(context, linkTextColor)
                    setLinkTextColor(colorStateList)
                }
            }
            recycle()
        }
    }

    /**
     * Registered on the inner checkbox, so it fires for root or label taps as well as for
     * isChecked assignments.
     */
    fun setOnCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        binding.checkbox.setOnCheckedChangeListener(onCheckedChangeListener)
    }
}
