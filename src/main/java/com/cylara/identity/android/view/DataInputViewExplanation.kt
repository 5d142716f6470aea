/*
 * Inflates the explanation layout into this frame and drives a button that expands or collapses
 * the explanation text. The init block installs a listener with an empty callback, and setup later
 * replaces it with one that sends a click event, while also linking terms and privacy URLs and
 * applying the view model's enabled flag. Each click first reports the current explanation state
 * to the callback and then either toggles the panel or, under touch exploration, only announces
 * the text.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cylara.identity.EventInterface
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.DataInputViewExplanationBinding
import com.cylara.identity.android.ext.addPrivacyAndTermsLinks
import com.cylara.identity.android.ext.getPresent
import com.cylara.identity.android.ext.isTouchExplorationEnabled
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.viewmodels.DataInputViewModel

/**
 * Custom view containing the explanation toggleable view and the data input view.
 */
class DataInputViewExplanation @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding =
        DataInputViewExplanationBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Installs the listener with a no-op callback so the button works before setup runs; setup
     * replaces it, since a view keeps only one click listener.
     */
    init {
        setupClickListener()
    }

    /**
     * Set the privacy and terms links that will be added to the explanation view.
     */
    fun setup(
        linksConfig: LinksConfig,
        flowType: EventInterface,
        eventDispatcher: IdentityEventDispatcher,
        dataInputViewModel: DataInputViewModel,
        completeProfile: Boolean = false
    ) {
        binding.root.setPresent(dataInputViewModel.isDataInputEnabled)
        // The clicked URL is compared case-insensitively with the configured terms and privacy
        // URLs; any other link sends no event.
        binding.dataInputExplanation.addPrivacyAndTermsLinks(linksConfig) { linkUrl ->
            when {
                linkUrl.equals(linksConfig.terms, ignoreCase = true) -> {
                    eventDispatcher.sendClickEvent(
                        ClickLocation.CREATE_ACCOUNT_TERMS, flowType.eventName
                    )
                }
                linkUrl.equals(linksConfig.privacy, ignoreCase = true) -> {
                    eventDispatcher.sendClickEvent(
                        ClickLocation.CREATE_ACCOUNT_PRIVACY, flowType.eventName
                    )
                }
            }
        }
        // isVisible is the state before the click, so false means a collapsed panel being opened:
        // only that click is tracked, and a closing click sends nothing.
        setupClickListener { isVisible ->
            if (isVisible.not()) {
                val clickLocation = if (completeProfile) {
                    ClickLocation.COMPLETE_PROFILE_SCREEN_WHY_DO_WE_ASK_LINK
                } else {
                    ClickLocation.CREATE_ACCOUNT_WHY_DO_WE_ASK_LINK
                }

                eventDispatcher.sendClickEvent(
                    clickLocation, flowType.eventName
                )
            }
        }
    }

    /**
     * Click listener for the explanation button, changes the explanation view expanded/collapsed.
     */
    private fun setupClickListener(onExplanationVisibility: (Boolean) -> Unit = {}) {
        with(binding) {
            dataInputExplanationButton.setOnClickListener {
                // Reads the state before the toggle below changes it.
                onExplanationVisibility.invoke(dataInputExplanation.getPresent())

                // Under touch exploration the text is announced and the panel state is left
                // unchanged, although the callback above has already fired.
                if (it.isTouchExplorationEnabled()) {
                    it.announceForAccessibility(context.getString(R.string.identity_data_input_explanation_text))
                    return@setOnClickListener
                }

                dataInputExplanation.setPresent(!dataInputExplanation.getPresent())
            }
        }
    }
}
