package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.LoadingStateButtonBinding
import com.cylara.identity.android.databinding.OutlinedLoadingButtonBinding
import com.cylara.identity.android.ext.isPresent

/**
 * A custom button that can display a loading state. By default, the button is disabled and not loading.
 *
 * It supports two styles:
 * 1. Default button
 * 2. Outlined button
 *
 * Available XML attributes:
 *   - `text`: The button text.
 *   - `enabled`: A Boolean indicating whether the button is clickable.
 *   - `icon`: The resource ID of the icon.
 *   - `btnStyle`: 0 for default button, 1 for outlined button.
 *   - `loadingColor`: The color to use for the loading indicator.
 */
class LoadingStateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set once in init from whichever layout btnStyle selects; both layouts expose the same button
     * and indicator ids.
     */
    private val button: MaterialButton
    private val loadingIndicator: IdentityLoadingIndicator
    /**
     * Keeps the real text so it can be restored after loading blanks the button.
     */
    private var buttonText = ""
    private var viewType: Int

    /**
     * Sets the button text.
     */
    fun setText(text: String) {
        button.text = text
        buttonText = text
    }

    /**
     * Updates the loading state. Set to true to show the loading indicator and hide the text.
     */
    fun setLoading(isLoading: Boolean) {
        loadingIndicator.isPresent = isLoading
        // The text is cleared while loading so the indicator is visible on its own; setText during
        // loading shows the text at once.
        button.text = if (isLoading) "" else buttonText

        if (isLoading) {
            // Only announce for accessibility when loading is true
            announceForAccessibility(context.getString(R.string.identity_accessibility_loading))
        }
    }

    /**
     * Clicks go to the inner button, so disabling it also blocks this listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        button.setOnClickListener(l)
    }

    /**
     * super.setEnabled is not called; enabled state is tracked only on the inner button.
     */
    override fun setEnabled(enabled: Boolean) {
        button.isEnabled = enabled

        // Adjust the alpha for the outlined button
        if (viewType == OUTLINED_BUTTON) {
            // Only the outlined style is dimmed by hand, to half opacity when disabled.
            button.alpha = if (enabled) 1f else BUTTON_DISABLED_ALPHA
        }
    }

    override fun isEnabled(): Boolean = button.isEnabled

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingStateButton,
            0, 0
        ).apply {
            try {
                val inflater = LayoutInflater.from(context)
                // Any btnStyle other than 1 falls back to the default layout.
                viewType = getInt(R.styleable.LoadingStateButton_btnStyle, DEFAULT_BUTTON)
                if (viewType == OUTLINED_BUTTON) {
                    val outlinedButtonBinding = OutlinedLoadingButtonBinding.inflate(inflater, this@LoadingStateButton, true)
                    button = outlinedButtonBinding.buttonLoading
                    loadingIndicator = outlinedButtonBinding.loadingIndicator
                } else {
                    val infoButtonBinding = LoadingStateButtonBinding.inflate(inflater, this@LoadingStateButton, true)
                    button = infoButtonBinding.buttonLoading
                    loadingIndicator = infoButtonBinding.loadingIndicator
                }

                setText(getString(R.styleable.LoadingStateButton_text) ?: "")
                // Buttons start disabled unless the enabled attribute says otherwise.
                isEnabled = getBoolean(R.styleable.LoadingStateButton_enabled, false)
                loadingIndicator.color = getColor(R.styleable.LoadingStateButton_loadingColor, loadingIndicator.color)
                // A zero resource id means no icon was set, so the button keeps its layout icon.
                getResourceId(R.styleable.LoadingStateButton_icon, 0).let { if (it != 0) it else null }?.let {
                    button.icon = ContextCompat.getDrawable(context, it)
                }
            } finally {
                recycle()
            }
        }
        // Runs after attributes are read so the indicator starts hidden and the attribute text is
        // shown.
        setLoading(false)
    }

    companion object {
        private const val DEFAULT_BUTTON = 0
        private const val OUTLINED_BUTTON = 1
        private const val BUTTON_DISABLED_ALPHA = 0.5F
    }
}
