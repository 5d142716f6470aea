/*
 * Shows the VPPA checkbox and bridges it to the consent logic and analytics. Callers must invoke
 * setup before anything else: it stores the collaborators in lateinit fields and only then wires
 * the checkbox, whose callbacks read those fields. A checked change always reaches identityVPPA,
 * while click events are sent for link taps and for checking but not unchecking.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.cylara.identity.EventInterface
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.VppaViewBinding
import com.cylara.identity.android.ext.addLink
import com.cylara.identity.android.ext.isPresent
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.vppa.IdentityVPPA

class VPPAView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var identityVPPA: IdentityVPPA
    private lateinit var dispatcher: IdentityEventDispatcher
    private lateinit var checkClickLocation: ClickLocation
    private lateinit var linkClickLocation: ClickLocation
    private lateinit var eventInterface: EventInterface
    private lateinit var linksConfig: LinksConfig
    private val binding = VppaViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Fields are assigned before setupUI because it and its callbacks dereference them; a later
     * call replaces the checked-change listener.
     */
    fun setup(
        identityVPPA: IdentityVPPA,
        dispatcher: IdentityEventDispatcher,
        checkClickLocation: ClickLocation,
        linkClickLocation: ClickLocation,
        eventInterface: EventInterface,
        linksConfig: LinksConfig
    ) {
        this.identityVPPA = identityVPPA
        this.dispatcher = dispatcher
        this.checkClickLocation = checkClickLocation
        this.linkClickLocation = linkClickLocation
        this.eventInterface = eventInterface
        this.linksConfig = linksConfig
        setupUI()
    }

    private fun setupUI() {
        binding.vppaCheckbox.apply {
            // Presence of the checkbox follows the VPPA feature flag.
            isPresent = identityVPPA.isVPPAFeatureEnabled
            // Link taps report linkClickLocation with eventInterface's event name.
            label.addLink(R.string.identity_vppa_check_text_link_text, linksConfig.videoPrivacyPolicy) {
                dispatcher.sendClickEvent(linkClickLocation, eventInterface.eventName)
            }
        }
        // The listener lands on IdentityCheckbox's inner checkbox, so taps on the label or row
        // also reach it.
        binding.vppaCheckbox.setOnCheckedChangeListener { _, isChecked ->
            identityVPPA.onVPPACheckChanged(isChecked)
            if (isChecked) {
                dispatcher.sendClickEvent(checkClickLocation, eventInterface.eventName)
            }
        }
    }
}
