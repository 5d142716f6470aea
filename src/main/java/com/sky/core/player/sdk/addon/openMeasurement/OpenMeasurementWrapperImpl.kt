/*
 * Bridges the player's ad-tracking calls to the IAB Open Measurement SDK for native video ads.
 * initialise stores the configuration, loads the OMID script text through ResourceReader and
 * activates the SDK; session creation later reads both the configuration and the script.
 * trackAdStart builds one AdSession from the ad's verification data, registers views, starts the
 * session and fires the loaded and impression events, keeping the session, AdEvents and
 * MediaEvents in fields. The other track methods forward to MediaEvents only while a session is
 * live, and endSession finishes the session and clears all three fields.
 */
package com.sky.core.player.sdk.addon.openMeasurement

import android.content.Context

import com.iab.omid.library.nbcuni1.Omid
import com.iab.omid.library.nbcuni1.adsession.AdEvents
import com.iab.omid.library.nbcuni1.adsession.AdSession
import com.iab.omid.library.nbcuni1.adsession.AdSessionConfiguration
import com.iab.omid.library.nbcuni1.adsession.AdSessionContext
import com.iab.omid.library.nbcuni1.adsession.CreativeType
import com.iab.omid.library.nbcuni1.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.nbcuni1.adsession.ImpressionType
import com.iab.omid.library.nbcuni1.adsession.Owner
import com.iab.omid.library.nbcuni1.adsession.Partner
import com.iab.omid.library.nbcuni1.adsession.VerificationScriptResource
import com.iab.omid.library.nbcuni1.adsession.media.MediaEvents
import com.iab.omid.library.nbcuni1.adsession.media.PlayerState
import com.iab.omid.library.nbcuni1.adsession.media.Position
import com.iab.omid.library.nbcuni1.adsession.media.VastProperties
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdVerificationData
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.util.CoreDelegates
import com.sky.core.player.sdk.addon.openMeasurement.util.ResourceReader

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class OpenMeasurementWrapperImpl(
         deviceContext: DeviceContext,
         private val resourceReader: ResourceReader,
) : OpenMeasurementWrapper {


         /**
          * Set by initialise and read in createNativeAdSession to build the OMID Partner; access
          * goes through a CoreDelegates delegate bound to initialise, so initialise is expected to
          * run before any ad starts.
          */
         private var configuration:  OpenMeasurementConfiguration by CoreDelegates.notNullAfterCalling(::initialise)
         /**
          * Script text loaded in initialise and passed as the OMID JS content of every native ad
          * session context; it stays null if the resource read failed.
          */
         private var omidJS: String? = null
         /**
          * Only a DeviceContextImpl supplies the Android context; any other DeviceContext makes
          * this cast throw when the wrapper is built. The application context is what
          * Omid.activate receives.
          */
         private val context: Context = (deviceContext as DeviceContextImpl).context.applicationContext

         /**
          * These three fields are set together in trackAdStart and cleared together by
          * resetSession; null means no ad is being measured, so every track call becomes a no-op.
          */
         private var adSession: AdSession? = null
         private var adEvents: AdEvents? = null
         private var mediaEvents: MediaEvents? = null

         override fun initialise(
                  configuration: OpenMeasurementConfiguration,
                  omidResourceName: String,
                  omidResourceExtension: String
         ): Boolean {
                  // Stored before the read, so the configuration is set even when the script
                  // cannot be loaded.
                  this.configuration = configuration
                  val omidJS = resourceReader.readFile(omidResourceName, omidResourceExtension)

                  // Returns false without touching the SDK when the script is missing; otherwise
                  // the result is whether Omid reports itself active after activation.
                  return if (omidJS != null) {
                           this.omidJS = omidJS
                           activateOMSDK()
                  } else {
                           false
                  }
         }

         override fun trackAdStart(
                  assetDuration: Float,
                  videoPlayerVolume: Float,
                  adSkipOffset: Long?,
                  bundleId: String?,
                  position: AdPositionType?,
                  advertisingViews: AdvertisingViews?,
                  adVerificationDataList: List<AdVerificationData>?
         ) {
                  // Becomes true only once the impression has been fired, which requires both a
                  // session and its AdEvents.
                  var hasStarted = false

                  // A null session, such as when no verification entry survives filtering, skips
                  // all events and falls through to resetSession below.
                  createNativeAdSession(adVerificationDataList, bundleId)?.let { adSession ->
                           // Any session still live from an earlier ad is finished before this
                           // one replaces it.
                           resetSession()
                           adEvents = AdEvents.createAdEvents(adSession)
                           mediaEvents = MediaEvents.createMediaEvents(adSession)

                           // Views are registered before adSession.start(); without a playerView
                           // no main ad view is registered, but obstructions still are.
                           advertisingViews?.let { addViews(adSession, advertisingViews) }

                           adSession.start()

                           // Stored only after start, so an exception during view registration or
                           // start leaves the field unchanged.
                           this.adSession = adSession

                           // Events go out in the order loaded, then media start, then impression.
                           adEvents?.let { registerAdLoadEvent(it, position, adSkipOffset) }

                           mediaEvents?.start(assetDuration, videoPlayerVolume)

                           adEvents?.let {
                                    it.impressionOccurred()
                                    hasStarted = true
                           }
                  }

                  // Clears any session left from an earlier ad when this one could not be created,
                  // so later track calls do nothing instead of reporting into the old session.
                  if (!hasStarted) {
                           resetSession()
                  }
         }

         private fun registerAdLoadEvent(adEvents: AdEvents, position: AdPositionType?, adSkipOffset: Long?) {
                  // A non-null skip offset selects skippable VAST properties that carry it, e.g.
                  // adSkipOffset 5 gives skippable media with offset 5, while null gives
                  // non-skippable media. Both set autoplay to true and pass the mapped position,
                  // or a null position when none is given.
                  val properties: VastProperties? =
                           adSkipOffset?.let {
                                    VastProperties.createVastPropertiesForSkippableMedia(
                                             adSkipOffset,
                                             true,
                                             position?.let { it.toOMPosition() })
                           }
                                    ?: VastProperties.createVastPropertiesForNonSkippableMedia(true, position?.let { it.toOMPosition() })

                  adEvents.loaded(properties)
         }

         override fun trackAdPause() {
                  mediaEvents?.pause()
         }

         override fun trackAdResume() {
                  mediaEvents?.resume()
         }

         override fun trackAdSkipped() {
                  mediaEvents?.skipped()
         }

         /**
          * Finishes and drops the current session; with no session it only nulls fields that are
          * already null.
          */
         override fun endSession() {
                  resetSession()
         }

         /**
          * finish is sent before the references are dropped so the SDK sees the session end; track
          * calls after this hit null and do nothing.
          */
         private fun resetSession() {
                  adSession?.finish()
                  adSession = null
                  mediaEvents = null
                  adEvents = null
         }

         override fun trackAdQuartile(quartile: Quartile) {
                  // Only the four listed quartiles map to OMID media events; any other value is
                  // ignored.
                  when (quartile) {
                           Quartile.FIRST_QUARTILE -> mediaEvents?.firstQuartile()
                           Quartile.MID_POINT -> mediaEvents?.midpoint()
                           Quartile.THIRD_QUARTILE -> mediaEvents?.thirdQuartile()
                           Quartile.VIEWED_TO_COMPLETION -> mediaEvents?.complete()
                           else -> {
                                    // Do nothing
                           }
                  }
         }

         override fun trackAdVolumeChange(adVolume: Float) {
                  mediaEvents?.volumeChange(adVolume)
         }

         override fun trackAdDidStartBuffering() {
                  mediaEvents?.bufferStart()
         }

         override fun trackAdDidEndBuffering() {
                  mediaEvents?.bufferFinish()
         }

         override fun trackPlayerEventChange(screenState: ScreenState) {
                  mediaEvents?.playerStateChange(screenState.toNativePlayerState())
         }

         /**
          * Skips activation when Omid is already active, so repeated initialise calls reuse the
          * existing activation.
          */
         private fun activateOMSDK(): Boolean {
                  if (!Omid.isActive()) {
                           // runBlocking holds the calling thread until activation on the main
                           // dispatcher returns, so isActive below reflects the attempt.
                           runBlocking {
                                    performOmidActivation(context)
                           }
                  }

                  return Omid.isActive()
         }

         // Activates the OM SDK on the main dispatcher
         private suspend fun performOmidActivation(context: Context) {
                  withContext(Dispatchers.Main) {
                           Omid.activate(context)
                  }
         }

         private fun addViews(adSession: AdSession, views: AdvertisingViews) {
                  views.playerView?.let { playerView ->
                           adSession.registerAdView(playerView)
                  }

                  // Each obstruction's purpose is mapped by enum name, and its detailed reason is
                  // passed unchanged.
                  views.friendlyObstructionViewList.forEach { friendlyObstructionView ->
                           adSession.addFriendlyObstruction(
                                    friendlyObstructionView.view,
                                    friendlyObstructionView.purposeType.toOMPurpose(),
                                    friendlyObstructionView.detailedReason
                           )
                  }
         }

         /**
          * Returns null when the verification list is null or empty, including when every entry
          * was filtered out, so no session exists without at least one verification script.
          */
         private fun createNativeAdSession(adVerificationDataList: List<AdVerificationData>?, bundleId: String?): AdSession? {
                  val verificationScriptResourceList = createVerificationScriptResourceList(adVerificationDataList)

                  val adSessionContext =
                           verificationScriptResourceList
                                    ?.takeIf { it.isNotEmpty() }
                                    ?.let { verificationScriptResources ->
                                             AdSessionContext
                                                      .createNativeAdSessionContext(
                                                               Partner.createPartner(configuration.partnerName, configuration.playerVersion),
                                                               omidJS,
                                                               verificationScriptResources,
                                                               null,
                                                               bundleId
                                                      )
                                    }
                           ?: return null

                  // Video creative with viewable impressions, native owner for both impression and
                  // media events, and verification scripts not isolated.
                  return AdSession.createAdSession(
                           AdSessionConfiguration.createAdSessionConfiguration(
                                    CreativeType.VIDEO,
                                    ImpressionType.VIEWABLE,
                                    Owner.NATIVE,
                                    Owner.NATIVE,
                                    false
                           ),
                           adSessionContext)
         }

         /**
          * Null or empty input gives null; a non-empty list whose entries all fail isValid gives
          * an empty list, which createNativeAdSession also rejects.
          */
         private fun createVerificationScriptResourceList(adVerificationDataList: List<AdVerificationData>?): List<VerificationScriptResource>? =
                  adVerificationDataList
                           ?.takeIf { it.isNotEmpty() }
                           ?.filter { it.isValid() }
                           ?.map {
                                    // Url and vendor are asserted non-null after the isValid
                                    // filter; missing params become the empty string, which
                                    // selects the resource without parameters.
                                    createVerificationScriptResource(
                                             it.javaScriptResourceUrl!!,
                                             it.vendor!!,
                                             it.verificationParams
                                                      ?: ""
                                    )
                           }


         private fun createVerificationScriptResource(
                  javaScriptResourceUrl: String,
                  vendor: String,
                  verificationParams: String = "",
         ): VerificationScriptResource {
                  // URL throws MalformedURLException for an unparsable string, and the exception
                  // propagates out of trackAdStart.
                  val adVerificationURL = URL(javaScriptResourceUrl)

                  // With a non-empty params string the resource carries vendor, URL and params;
                  // with an empty string only the URL is kept and the vendor is dropped.
                  return if (verificationParams.isNotEmpty()) {
                           VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                    vendor,
                                    adVerificationURL,
                                    verificationParams
                           )
                  } else {
                           VerificationScriptResource.createVerificationScriptResourceWithoutParameters(adVerificationURL)
                  }
         }

         private fun AdPositionType.toOMPosition(): Position {
                  // Exhaustive when over the three positions, so adding an AdPositionType value
                  // stops this from compiling until it is mapped.
                  return when (this) {
                           AdPositionType.PreRoll -> Position.PREROLL
                           AdPositionType.MidRoll -> Position.MIDROLL
                           AdPositionType.PostRoll -> Position.POSTROLL
                  }
         }

         /**
          * Relies on both enums sharing constant names; valueOf throws IllegalArgumentException
          * for any name FriendlyObstructionPurpose lacks.
          */
         private fun ObstructionViewPurposeType.toOMPurpose(): FriendlyObstructionPurpose =
                  FriendlyObstructionPurpose.valueOf(name)

         /**
          * Only the two screen states are mapped, so PlayerState's other values are never sent.
          */
         private fun ScreenState.toNativePlayerState(): PlayerState =
                  when (this) {
                           ScreenState.FULLSCREEN -> PlayerState.FULLSCREEN
                           ScreenState.NORMAL -> PlayerState.NORMAL
                  }
}
