/*
 * Parses DASH manifests into media3 DashManifest objects, filtering tracks, publishing
 * subscription events and building thumbnail formats along the way. The supplied patcher wraps the
 * failover parser's parse. During that pass the overridden build hooks filter representations,
 * shift WebVTT timing and emit thumbnail events. parsePeriod then drops adaptation sets left
 * empty. After patching, parse publishes duration, signals and ad events on the unfiltered
 * manifest. Only then does it apply text-format filtering and event-stream removal. The last
 * duration sent is kept between calls, so one instance serves a stream's successive manifest
 * refreshes and repeats DurationChangedEvent only when the duration moves.
 */
package com.comcast.helio.source.dash

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.Label
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.BaseUrl
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.EventStream
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.extractor.metadata.emsg.EventMessage
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.source.dash.patch.NoOpDashManifestPatcherImpl
import com.comcast.helio.subscription.DurationChangedEvent
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.MTManifestAd
import com.comcast.helio.subscription.ManifestAdDataEvent
import com.comcast.helio.subscription.ManifestMinUpdatePeriodEvent
import com.comcast.helio.subscription.ManifestParseEvent
import com.comcast.helio.subscription.SignalsExtractionStartEvent
import com.comcast.helio.subscription.ThumbnailDataEvent
import com.comcast.helio.track.TextTrackFormatType
import java.io.InputStream
import java.util.ArrayList
import kotlin.text.Charsets
import kotlin.text.Regex
import org.xmlpull.v1.XmlPullParser

/**
 * HelioDashManifestParser
 *
 * This class is responsible for parsing the DASH manifest into a [DashManifest] object.
 * The manifest is parsed through the supplied patcher, and then tracks are filtered based on the
 * capabilities of the player. It also emits the SignalsExtractionStartEvent to the [EventSubscriptionManager].
 *
 * @param eventSubscriptionManager EventSubscriptionManager, if null, events will not be emitted.
 * @param excludeEac3 Boolean, if true, EAC3 tracks will be excluded.
 * @param exclude60fps Boolean, if true, video tracks above 30fps and up to 60fps will be excluded.
 * @param hideEventStreams Boolean, if true, the event streams will be removed from the manifest when it is parsed
 * but they would still be available in [SignalsExtractionStartEvent].
 * @param apply4k60fpsOutOfMemoryTracksWorkaround Boolean, if true and a 4K 60fps video track is present,
 * the 720p and 360p video tracks will be excluded.
 * @param preferredTextTrackFormatType [TextTrackFormatType], if not null, the preferred text track format type.
 * @param enableAdsParsing Boolean, if true, the ads will be parsed from the manifest event streams and emitted to the [EventSubscriptionManager].
 * @param manifestPatcher [DashManifestPatcher], the patcher to use for patching the manifest. Default will be NoOpDashManifestPatcherImpl
 * @param manifestCdnUrls: Failover CDN URLs passed to [FailoverDashManifestParser]
 */
class HelioDashManifestParser(
    private val eventSubscriptionManager: EventSubscriptionManager?,
    private val excludeEac3: Boolean = false,
    private val exclude60fps: Boolean = false,
    private val hideEventStreams: Boolean = false,
    private val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,
    private val preferredTextTrackFormatType: TextTrackFormatType? = null,
    private val enableAdsParsing: Boolean = false,
    private val manifestPatcher: DashManifestPatcher = NoOpDashManifestPatcherImpl(),
    manifestCdnUrls: List<String> = emptyList()
) : FailoverDashManifestParser(manifestCdnUrls) {

    /**
     * Last duration published in a DurationChangedEvent, kept across parse calls. Because it
     * starts at 0, a first manifest whose computed duration is 0 sends no event.
     */
    private var previousDurationMs: Long = 0L

    /**
     * Reads the manifest and runs the event and filtering steps in a fixed order. Events see event
     * streams and all text tracks before filtering removes them. ManifestParseEvent and
     * ManifestMinUpdatePeriodEvent are sent last and describe the returned manifest. Nothing is
     * published when eventSubscriptionManager is null, but filtering still runs.
     */
    override fun parse(uri: Uri, inputStream: InputStream): DashManifest {
        // Wall-clock start, so the reported parse time includes patching and the base parse.
        val start = System.currentTimeMillis()

        // The patcher gets the stream and a callback that runs the failover parser on the same
        // stream with whatever URI the patcher passes it.
        var patchedManifest: DashManifest =
            manifestPatcher.patch(uri, inputStream) { manifestPayloadUri ->
                super.parse(
                    manifestPayloadUri,
                    inputStream
                )
            }

        // Runs before text filtering and event-stream removal, so subscribers and ad extraction
        // see event streams even when hideEventStreams is set.
        eventSubscriptionManager?.let { subscriptionManager ->
            // For dynamic (live) streams, duration needs to be calculated
            val currentDurationMs =
                if (patchedManifest.dynamic) patchedManifest.publishTimeMs - patchedManifest.availabilityStartTimeMs
                else patchedManifest.durationMs
            // Example for a live manifest: publishTimeMs 1,000,000 and availabilityStartTimeMs
            // 400,000 give 600,000. An event fires only if this differs from the last value sent.
            if (currentDurationMs != previousDurationMs) {
                subscriptionManager.handleEvent(DurationChangedEvent(durationMs = currentDurationMs))
                previousDurationMs = currentDurationMs
            }

            subscriptionManager.handleEvent(SignalsExtractionStartEvent(uri, patchedManifest))
            // ad parsing is disabled by default
            maybeParseManifestAds(subscriptionManager, patchedManifest)
        }

        // HYBRID keeps every text format, so filtering is skipped for it, as it is for null.
        if ((preferredTextTrackFormatType != null) && (preferredTextTrackFormatType !== TextTrackFormatType.HYBRID)) {
            patchedManifest = filterNonPreferredTextTrackFormat(patchedManifest)
        }

        if (hideEventStreams) {
            patchedManifest = removeEventStreams(patchedManifest)
        }

        val end = System.currentTimeMillis()

        // Elapsed milliseconds from start to now, covering patching, parsing, event dispatch and
        // filtering.
        eventSubscriptionManager?.handleEvent(ManifestParseEvent(end - start))
        eventSubscriptionManager?.handleEvent(ManifestMinUpdatePeriodEvent(patchedManifest.minUpdatePeriodMs))
        return patchedManifest
    }

    /**
     * Returns at once unless ad parsing is on. Otherwise it sends one ManifestAdDataEvent per
     * parse, even when no ads are found and the list is empty.
     */
    private fun maybeParseManifestAds(
        eventSubscriptionManager: EventSubscriptionManager,
        patchedManifest: DashManifest
    ) {
        if (!enableAdsParsing) return
        val mtManifestAds: List<MTManifestAd> = extractAdsFromMTManifest(patchedManifest)
        eventSubscriptionManager.handleEvent(ManifestAdDataEvent(mtManifestAds))
    }


    /**
     * Goes through the base builder after the WebVTT timing adjustment, so each built text
     * representation carries the shifted format.
     */
    override fun buildRepresentation(
        representationInfo: DashManifestParser.RepresentationInfo,
        label: String?,
        labels: List<Label>,
        extraDrmSchemeType: String?,
        extraDrmSchemeDatas: ArrayList<DrmInitData.SchemeData>,
        extraInbandEventStreams: ArrayList<Descriptor>
    ): Representation {
        return super.buildRepresentation(
            mayBeModifyForWebVtt(representationInfo),
            label,
            labels,
            extraDrmSchemeType,
            extraDrmSchemeDatas,
            extraInbandEventStreams
        )
    }

    /**
     * Only TEXT_VTT sample types are changed. Example: presentationTimeOffsetUs 10,000,000 becomes
     * subsampleOffsetUs -10,000,000. Every other format passes through as the same instance.
     */
    private fun mayBeModifyForWebVtt(representationInfo: DashManifestParser.RepresentationInfo): DashManifestParser.RepresentationInfo {
        return if (representationInfo.format.sampleMimeType == MimeTypes.TEXT_VTT) {
            // WebVTT samples are aligned with the video samples by applying the segment base
            // presentation time offset as a negative subsample offset.
            val format =
                representationInfo.format.buildUpon().setSubsampleOffsetUs(-representationInfo.segmentBase.presentationTimeOffsetUs).build()
            representationInfo.copy(format = format)
        } else {
            representationInfo
        }
    }

    /**
     * The base parse builds adaptation sets through buildAdaptationSet, and its filters can leave
     * a set with no representations. Such sets are removed here, and the Period is rebuilt with
     * its other fields and the same second value of the pair.
     */
    override fun parsePeriod(
        xpp: XmlPullParser,
        parentBaseUrls: List<BaseUrl>,
        defaultStartMs: Long,
        baseUrlAvailabilityTimeOffsetUs: Long,
        availabilityStartTimeMs: Long,
        timeShiftBufferDepthMs: Long,
        dvbProfileDeclared: Boolean
    ): Pair<Period, Long> {
        val result = super.parsePeriod(
            xpp,
            parentBaseUrls,
            defaultStartMs,
            baseUrlAvailabilityTimeOffsetUs,
            availabilityStartTimeMs,
            timeShiftBufferDepthMs,
            dvbProfileDeclared
        )

        val period = result.first
        val adaptationSets = period.adaptationSets.toMutableList()
        // Drop adaptation sets left without representations
        adaptationSets.removeAll { it.representations.isEmpty() }

        return Pair(
            Period(
                period.id,
                period.startMs,
                adaptationSets,
                period.eventStreams,
                period.assetIdentifier
            ),
            result.second
        )
    }

    /**
     * Filters apply in order: the 4K workaround sees the full list first, then E-AC3, then the
     * frame-rate filter. With both 4K and 60fps options on, 720p and 360p video go first, then the
     * 4K 60fps tracks themselves. The base builder then gets only the survivors.
     */
    override fun buildAdaptationSet(
        id: Long,
        contentType: Int,
        representations: List<Representation>,
        accessibilityDescriptors: MutableList<Descriptor>,
        essentialProperties: MutableList<Descriptor>,
        supplementalProperties: MutableList<Descriptor>
    ): AdaptationSet {

        val newRepresentations = exclude4k60fpsOutOfMemoryTracksWorkaround(representations)
            .filter { shouldIncludeEac3Track(it) }
            .filter { shouldInclude60fpsTrack(it) }

        // Image-container MultiSegmentRepresentations are found after filtering. One
        // ThumbnailDataEvent fires per such track whose first metadata entry is ThumbnailMetadata,
        // and this repeats on every manifest refresh.
        newRepresentations
            .filter { representation ->
                val image = (representation as? Representation.MultiSegmentRepresentation)?.format?.containerMimeType?.startsWith("image/") ?: false
                image
            }
            .forEach { representation ->
                eventSubscriptionManager?.let { eventSubscriptionManager ->
                    val format = representation.format
                    // Only buildFormat sets ThumbnailMetadata, and only when a valid tile
                    // descriptor is present. Image tracks without one send no event.
                    val formatMetadata = format.metadata?.get(0) as? ThumbnailMetadata
                    formatMetadata?.let {
                        eventSubscriptionManager.handleEvent(
                            ThumbnailDataEvent(
                                multiSegmentRepresentation = representation as Representation.MultiSegmentRepresentation,
                                thumbnailWidth = format.width,
                                thumbnailHeight = format.height,
                                thumbnailBitrate = format.bitrate,
                                horizontalTiles = formatMetadata.horizontalTiles,
                                verticalTiles = formatMetadata.verticalTiles
                            )
                        )
                    }
                }
            }

        return super.buildAdaptationSet(
            id,
            contentType,
            newRepresentations,
            accessibilityDescriptors,
            essentialProperties,
            supplementalProperties
        )
    }

    override fun buildFormat(
        id: String?,
        containerMimeType: String?,
        width: Int,
        height: Int,
        frameRate: Float,
        audioChannels: Int,
        audioSamplingRate: Int,
        bitrate: Int,
        language: String?,
        roleDescriptors: List<Descriptor>,
        accessibilityDescriptors: List<Descriptor>,
        codecs: String?,
        essentialProperties: List<Descriptor>,
        supplementalProperties: List<Descriptor>
    ): Format {
        // Image tracks skip the base builder. The sample MIME type is set to the container type,
        // and one bitrate serves as both average and peak. Language, codecs and audio fields are
        // not set.
        if (containerMimeType != null && containerMimeType.startsWith("image/")) {
            // Parse selection and role flags for the image track
            val selectionFlags = parseSelectionFlagsFromRoleDescriptors(roleDescriptors)
            // Role flags are OR-combined from role, accessibility, essential and supplemental
            // descriptors.
            var roleFlags = parseRoleFlagsFromRoleDescriptors(roleDescriptors)
            roleFlags = roleFlags or parseRoleFlagsFromAccessibilityDescriptors(accessibilityDescriptors)
            roleFlags = roleFlags or parseRoleFlagsFromProperties(essentialProperties)
            roleFlags = roleFlags or parseRoleFlagsFromProperties(supplementalProperties)

            // Check if the essential properties contain a thumbnail tile descriptor
            val thumbnailTileDescriptor = essentialProperties
                .firstOrNull { it.schemeIdUri == "http://dashif.org/guidelines/thumbnail_tile" }
                ?.value?.takeIf { it.matches(HelioDashManifestParser.WIDTH_HEIGHT) }

            // Add the thumbnail tile descriptor to the metadata
            val metadata = thumbnailTileDescriptor?.let {
                // Set only when the tile descriptor's whole value matches digits-x-digits. A value
                // such as "10x5" yields 10 horizontal and 5 vertical tiles, while "10x" or
                // "10x5px" leaves metadata null.
                Metadata(ThumbnailMetadata(thumbnailTileDescriptor))
            }

            return Format.Builder()
                .setId(id)
                .setContainerMimeType(containerMimeType)
                .setSampleMimeType(containerMimeType)
                .setMetadata(metadata)
                .setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate)
                .setWidth(width)
                .setHeight(height)
                .setFrameRate(frameRate)
                .setSelectionFlags(selectionFlags)
                .setRoleFlags(roleFlags)
                .build()
        } else {
            return super.buildFormat(
                id,
                containerMimeType,
                width,
                height,
                frameRate,
                audioChannels,
                audioSamplingRate,
                bitrate,
                language,
                roleDescriptors,
                accessibilityDescriptors,
                codecs,
                essentialProperties,
                supplementalProperties
            )
        }
    }

    /**
     * Applies only when enabled and some video track is at least 2160 pixels high with a frame
     * rate in (30, 60]. Then video tracks exactly 720 or 360 high are removed. Example: a 2160p
     * 50fps track removes 720p and 360p video but keeps 1080p. A 2160p 30fps track triggers
     * nothing. Non-video tracks are never removed.
     */
    private fun exclude4k60fpsOutOfMemoryTracksWorkaround(representations: List<Representation>) =
        if (apply4k60fpsOutOfMemoryTracksWorkaround) {
            val containsAnyHighMemoryTrack = representations.any {
                // A null sample MIME type becomes empty, so isVideo is false and the track is
                // neither a trigger nor removed.
                val sampleMimeType = it.format.sampleMimeType ?: ""
                MimeTypes.isVideo(sampleMimeType) && (it.format.height >= 2160) && (it.format.frameRate > 30f) && (it.format.frameRate <= 60f)
            }

            if (containsAnyHighMemoryTrack) {
                representations.filterNot {
                    val sampleMimeType = it.format.sampleMimeType ?: ""
                    MimeTypes.isVideo(sampleMimeType) && (it.format.height == 720 || it.format.height == 360)
                }
            } else {
                representations
            }
        } else {
            representations
        }

    /**
     * Every text format type except the preferred one is treated as a pattern. Representations
     * whose container MIME type (empty if null) fully matches any non-preferred mimeType regex are
     * dropped. Accessibility descriptors whose scheme fully matches a non-preferred schemaId regex
     * are dropped too. This runs over all adaptation sets, not only text ones.
     */
    private fun filterNonPreferredTextTrackFormat(manifest: DashManifest): DashManifest {
        val nonPreferredTextTrackFormatTypes = TextTrackFormatType.values()
            .filterNot { it == preferredTextTrackFormatType }
        val updatedPeriods = (0 until manifest.periodCount).map { i ->
            val period = manifest.getPeriod(i)
            val updatedAdaptationSets = period.adaptationSets
                .map { adaptationSet ->
                    val updatedRepresentations = adaptationSet.representations
                        .filterNot { representation ->
                            nonPreferredTextTrackFormatTypes.any { textTrackFormatType ->
                                (representation.format.containerMimeType ?: "")
                                    .matches(textTrackFormatType.mimeType.toRegex())
                            }
                        }
                    val updatedAccessibilityDescriptors =
                        adaptationSet.accessibilityDescriptors.filterNot { descriptor ->
                            nonPreferredTextTrackFormatTypes.any { textTrackFormatType ->
                                descriptor.schemeIdUri.matches(textTrackFormatType.schemaId.toRegex())
                            }
                        }
                    // A set left with no representations is removed entirely rather than kept
                    // empty.
                    if (updatedRepresentations.isNotEmpty())
                        AdaptationSet(
                            adaptationSet.id,
                            adaptationSet.type,
                            updatedRepresentations,
                            updatedAccessibilityDescriptors,
                            adaptationSet.essentialProperties,
                            adaptationSet.supplementalProperties
                        )
                    else {
                        null
                    }
                }
                .filterNotNull()
            // Event streams, id, start and asset identifier are carried over unchanged.
            with(period) {
                Period(id, startMs, updatedAdaptationSets, eventStreams, assetIdentifier)
            }
        }
        // The manifest is rebuilt with every top-level field copied and only the periods replaced.
        with(manifest) {
            return DashManifest(
                availabilityStartTimeMs,
                durationMs,
                minBufferTimeMs,
                dynamic,
                minUpdatePeriodMs,
                timeShiftBufferDepthMs,
                suggestedPresentationDelayMs,
                publishTimeMs,
                programInformation,
                utcTiming,
                serviceDescription,
                location,
                updatedPeriods
            )
        }
    }

    /**
     * Compares the sample MIME type to E-AC3 ignoring case. A null type counts as empty, so such
     * tracks are always kept.
     */
    private fun shouldIncludeEac3Track(representation: Representation): Boolean {
        val format = representation.format
        return if (excludeEac3) {
            !(format.sampleMimeType ?: "").equals(MimeTypes.AUDIO_E_AC3, ignoreCase = true)
        } else {
            true
        }
    }

    /**
     * Excludes video whose frame rate lies in (30, 60]. Examples: 59.94 and 60 are dropped, 30 and
     * 120 are kept. Non-video tracks always pass.
     */
    private fun shouldInclude60fpsTrack(representation: Representation): Boolean {
        val format = representation.format
        return if (exclude60fps) {
            if (MimeTypes.isVideo(format.sampleMimeType ?: "") && format.frameRate > 30f && format.frameRate <= 60f) {
                false
            } else {
                true
            }
        } else {
            true
        }
    }

    /**
     * Replaces each period's event streams with an empty list and keeps its adaptation sets. The
     * top-level manifest fields are copied as in filterNonPreferredTextTrackFormat.
     */
    private fun removeEventStreams(manifest: DashManifest): DashManifest {
        val updatedPeriods = (0 until manifest.periodCount).map { i ->
            val period = manifest.getPeriod(i)
            with(period) {
                Period(id, startMs, adaptationSets, emptyList(), assetIdentifier)
            }
        }
        with(manifest) {
            return DashManifest(
                availabilityStartTimeMs,
                durationMs,
                minBufferTimeMs,
                dynamic,
                minUpdatePeriodMs,
                timeShiftBufferDepthMs,
                suggestedPresentationDelayMs,
                publishTimeMs,
                programInformation,
                utcTiming,
                serviceDescription,
                location,
                updatedPeriods
            )
        }
    }

    /**
     * Metadata entry holding a thumbnail tile grid. It is built only from strings that passed
     * WIDTH_HEIGHT, so the split gives two numeric parts.
     */
    class ThumbnailMetadata(private val tilesSize: String) : Metadata.Entry {
        val horizontalTiles: Int
        val verticalTiles: Int

        init {
            // Example: "8x4" splits into "8" and "4", so there are 8 horizontal and 4 vertical
            // tiles.
            val values = tilesSize.split("x")
            horizontalTiles = values[0].toInt()
            verticalTiles = values[1].toInt()
        }

        override fun describeContents() = 0

        /**
         * Only the raw tile string is written. createFromParcel rebuilds the object by reparsing
         * it, so the tile counts are recomputed on read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tilesSize)
        }

        class Creator : Parcelable.Creator<ThumbnailMetadata> {

            override fun createFromParcel(source: Parcel) = ThumbnailMetadata(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ThumbnailMetadata>(size)

        }

        companion object {
            /**
             * Exposed as a static field so that Parcelable consumers can find the creator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ThumbnailMetadata> = Creator()
        }
    }

    /**
     * Flattens all events of all event streams across all periods. Events that toManifestAd
     * rejects are skipped, and results keep period and stream order.
     */
    private fun extractAdsFromMTManifest(manifest: DashManifest): List<MTManifestAd> =
        (0 until manifest.periodCount).flatMap { i ->
            val period: Period = manifest.getPeriod(i)
            period.eventStreams.flatMap { eventStream: EventStream ->
                eventStream.events.mapNotNull { eventMessage: EventMessage ->
                    return@mapNotNull toManifestAd(eventMessage, period)
                }
            }
        }

    /**
     * Only the SVA ad-id signaling scheme produces an ad, built from the period id (empty if
     * null), the period start, the event duration and the message bytes decoded as UTF-8. All
     * other schemes give null.
     */
    private fun toManifestAd(
        eventMessage: EventMessage,
        period: Period
    ): MTManifestAd? {
        return when (eventMessage.schemeIdUri) {
            "urn:sva:advertising-wg:ad-id-signaling" -> MTManifestAd(
                period.id ?: "",
                period.startMs,
                eventMessage.durationMs,
                String(eventMessage.messageData, Charsets.UTF_8)
            )
            else -> null
        }
    }

    companion object {
        /**
         * Used with matches, which needs the whole string to match. "320x180" passes, but "
         * 320x180" or "320x180x2" does not.
         */
        private val WIDTH_HEIGHT = Regex("[0-9]+x[0-9]+")
    }
}
