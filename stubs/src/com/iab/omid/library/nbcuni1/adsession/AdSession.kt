// Stand-in for the IAB Open Measurement SDK (outside library, not served): ad sessions and their
// configuration, context, partner and verification resources. A session records the events
// reported on it, in order; `created` holds every session made.
package com.iab.omid.library.nbcuni1.adsession

import android.view.View
import java.net.URL

enum class CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
enum class ImpressionType { DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER }
enum class Owner { NATIVE, JAVASCRIPT, NONE }
enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        @JvmStatic fun createVerificationScriptResourceWithParameters(vendorKey: String, resourceUrl: URL, verificationParameters: String) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)

        @JvmStatic fun createVerificationScriptResourceWithoutParameters(resourceUrl: URL) =
            VerificationScriptResource(null, resourceUrl, null)
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType, val impressionType: ImpressionType,
    val impressionOwner: Owner, val mediaEventsOwner: Owner, val isolateVerificationScripts: Boolean,
) {
    companion object {
        @JvmStatic fun createAdSessionConfiguration(
            creativeType: CreativeType, impressionType: ImpressionType, impressionOwner: Owner,
            mediaEventsOwner: Owner, isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts)
    }
}

class AdSessionContext private constructor(
    val partner: Partner, val omidJsScriptContent: String?, val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?, val customReferenceData: String?,
) {
    companion object {
        @JvmStatic fun createNativeAdSessionContext(
            partner: Partner, omidJsScriptContent: String?, verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?, customReferenceData: String?,
        ) = AdSessionContext(partner, omidJsScriptContent, verificationScriptResources, contentUrl, customReferenceData)
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    val events = mutableListOf<String>()
    var adView: View? = null
        private set
    val friendlyObstructions = mutableListOf<Pair<View, FriendlyObstructionPurpose>>()
    private var started = false
    private var finished = false

    fun registerAdView(view: View) { adView = view }

    /**
     * The detailedReason is dropped here, unlike the measurement SDK, which keeps it with the
     * obstruction.
     */
    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        friendlyObstructions += view to purpose
    }

    fun start() {
        check(!finished) { "ad session finished" }
        started = true
        events += "start"
    }

    fun finish() {
        finished = true
        events += "finish"
    }

    internal fun record(event: String) {
        // Events count only between start and finish, as the measurement SDK requires.
        check(started && !finished) { "ad session not started or finished: $event" }
        events += event
    }

    companion object {
        @JvmStatic val created = mutableListOf<AdSession>()

        /**
         * Nothing checks activation here; the measurement SDK throws IllegalStateException when a
         * session is created before Omid.activate.
         */
        @JvmStatic fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) =
            AdSession(configuration, context).also { created += it }
    }
}

class AdEvents private constructor(private val session: AdSession) {
    fun loaded(properties: com.iab.omid.library.nbcuni1.adsession.media.VastProperties?) {
        session.record("loaded" + (properties?.let { ":skippable=${it.isSkippable},position=${it.position}" } ?: ""))
    }

    fun impressionOccurred() = session.record("impression")

    companion object {
        // A session may get any number of event objects here; the measurement SDK throws when the
        // session already has one.
        @JvmStatic fun createAdEvents(session: AdSession) = AdEvents(session)
    }
}
