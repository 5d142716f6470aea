/*
 * Keeps the stream SDK's shared vocabulary and process-wide state in one class. The nested enums
 * and event classes are used as types, and the companion object holds constants and mutable fields
 * reached statically. A publisher wraps an enum value and a payload in an SSEvent subclass and
 * passes it to sendEvent, which forwards it to SSEventBus. A subscriber can switch on the sealed
 * hierarchy and then on eventName. The advertising and sign-in fields are @Volatile, so a write on
 * one thread is seen by readers on other threads, but an update that spans several fields is not
 * atomic.
 */
package com.calrara.streamsentrycore.shared

import android.content.Context
import android.content.pm.PackageManager
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.util.SSEventBus

/**
 * Values the stream SDK shares between its parts: the event types it publishes on its event bus
 * (player status, playback, progress, ads, errors), the error classification, the keys of event
 * payloads, and process-wide state (advertising ids, sign-in ids).
 */
class StreamSentryShared {

    enum class videoType { LINEAR, LONGFORM, SHORTFORM, ADFREE }

    /**
     * The constants are lowercase, so name and valueOf use "production" and "staging" exactly as
     * written.
     */
    enum class environment { production, staging }

    /**
     * getDevice below returns FTV and FIRE_TABLET only for devices that pass its manufacturer
     * check. TV, TABLET and MOBILE cover all other devices.
     */
    enum class DeviceType { MOBILE, TABLET, TV, FTV, FIRE_TABLET }

    /**
     * VPIP maps HLS and MP4 to transports of the same name and treats DASH, or a null format, as
     * DASH.
     */
    enum class VideoFormat { HLS, DASH, MP4 }

    /**
     * Carried by SSPlayerStatusEvent. The MediaMetadataReady payload keeps its metadata under the
     * mediaMetadata key below.
     */
    enum class SSPlayerStatus { InitReady, MediaMetadataReady }

    enum class SSPlaybackStatus {
        SSPlaybackStatusLoading,
        SSPlaybackStatusReady,
        SSPlaybackStatusPlaying,
        SSPlaybackStatusPaused,
        SSPlaybackStatusSeeking,
        SSPlaybackStatusStopped,
        SSPlaybackStatusTracksChanged,
    }

    enum class SSPlaybackProgressObserver {
        SSPlaybackProgressObserverStarted,
        SSPlaybackProgressObserverBuffering,
        SSPlaybackProgressObserverBitrateChanged,
        SSPlaybackProgressObserverReachedTheEnd,
    }

    enum class SSAdObserver {
        SSAdObserverAdBreakDataReceived,
        SSAdObserverAdBreakStarted,
        SSAdObserverAdStarted,
        SSAdObserverAdEnded,
        SSAdObserverAdBreakEnded,
    }

    /**
     * The error category for subscribers. SSErrorObserverEvent holds it as nullable, so an error
     * can be published with no category.
     */
    enum class SSErrorObserver {
        StreamSentryErrorGeneric,
        StreamSentryErrorAuthInitializationError,
        StreamSentryErrorAuthentication,
        StreamSentryErrorAuthorization,
        StreamSentryErrorUserNotAuthenticated,
        StreamSentryErrorTempPassNotAvailable,
        StreamSentryErrorTempPassExpired,
        StreamSentryErrorSSONotAvailable,
        StreamSentryErrorNoRequestorIdFound,
        StreamSentryErrorDPIMMvpdList,
        StreamSentryErrorServiceZipBlank,
        StreamSentryErrorServiceZipNotRecognized,
        StreamSentryErrorServiceZipNotAvailable,
        StreamSentryErrorGeoZipNotRecognized,
        StreamSentryErrorStreamingUserMVPDBlacklisted,
        StreamSentryErrorDeviceNotAllowed,
        StreamSentryErrorRetransStationRights,
        StreamSentryErrorRetransMVPDNotAvailableBlacklist,
        StreamSentryErrorRetransMVPDNotAvailableWhitelist,
        StreamSentryErrorRetransChannelRights,
        StreamSentryErrorRetransUserMVPDBlacklisted,
        StreamSentryErrorTokenRequestFailedParentalRestriction,
        StreamSentryErrorContextValidateAuthZ,
        StreamSentryErrorContextRatingsImageDownload,
        StreamSentryErrorIDMEpisodeTrialNotAvailable,
        StreamSentryErrorModuleNotAvailable,
        StreamSentryErrorPlayerNotCreated,
        StreamSentryErrorVideoLoadFailure,
        StreamSentryErrorVideoPlayback,
        StreamSentryErrorPlaybackDRM,
        StreamSentryErrorPlaybackHTTP,
        StreamSentryErrorDRMInit,
        StreamSentryErrorAdPlayback,
    }

    enum class SSErrorSeverity { Fatal, NonFatal }

    enum class SSErrorSource { Access, Adobe, DPIM, StreamSentry, StreamSentryPlayer }

    enum class SSErrorFeature { Authentication, Authorization, ContentLoad, StreamSentry, StreamSentryPlayer, TVEEntitlement }

    /**
     * MVPDListProvider reports DPIM list failures as Unknown because no asset is involved.
     * contentDefault only ever returns Live, LongForm or ShortForm.
     */
    enum class SSErrorContentType { Live, LongForm, ShortForm, AdFree, Unknown }

    enum class SSErrorOmnitureCode { NA, OMNITURE_CODE_F1, OMNITURE_CODE_F2, OMNITURE_CODE_F3 }

    /** Something the SDK publishes on its event bus; [info] carries the payload. */
    sealed class SSEvent(open val info: Any?)

    data class SSPlayerStatusEvent(val eventName: SSPlayerStatus, override val info: Any?) : SSEvent(info)

    data class SSPlaybackStatusEvent(val eventName: SSPlaybackStatus, override val info: Any?) : SSEvent(info)

    data class SSPlaybackProgressObserverEvent(val eventName: SSPlaybackProgressObserver, override val info: Any?) : SSEvent(info)

    data class SSAdObserverEvent(val eventName: SSAdObserver, override val info: Any?) : SSEvent(info)

    /**
     * Unlike the other events, this one passes the error itself up to SSEvent, so info on this
     * event returns error.
     */
    data class SSErrorObserverEvent(val eventName: SSErrorObserver?, val error: StreamSentryError) : SSEvent(error)

    companion object {
        /** Index of the caller's frame in Thread.currentThread().stackTrace (0 getThreadStackTrace, 1 getStackTrace, 2 the method, 3 its caller). */
        const val stackTrace = 3
        /**
         * An alias with the same value 3, for callers that spell it capitalised.
         */
        const val StackTrace = stackTrace

        /** Entitlement values of an asset: free to watch, or behind TV-provider sign-in. */
        const val free = "free"
        const val auth = "auth"

        /** How playback started and on which screen, when the caller does not say. */
        const val manual = "manual"
        const val normal = "normal"
        const val videoInitStart = "videoInitStart"

        /** Key of the media metadata in the MediaMetadataReady payload. */
        const val mediaMetadata = "mediaMetadata"

        const val SSAdPositionsKey = "adPositions"
        const val SSAdPodDurationKey = "adPodDuration"
        const val SSAdBreakTypeKey = "adBreakType"
        const val SSNumAdsKey = "numAds"
        const val SSAdStartTime = "adStartTime"
        const val SSAdIdKey = "adId"
        const val SSAdIndexKey = "adIndex"
        const val SSAdTrackingURL = "adTrackingUrl"
        const val SSAdURL = "adUrl"
        const val SSIsBeginKey = "isBegin"
        const val SSAudioTracks = "audioTracks"
        const val SSTextTracks = "textTracks"
        const val SSBitrate = "bitrate"

        const val SSAdBreakTypePreroll = "preroll"
        const val SSAdBreakTypeMidroll = "midroll"
        const val SSAdBreakTypePostroll = "postroll"
        const val SSAdBreakTypeUnknown = "unknown"

        /**
         * The ids start as empty strings, not null. AmazonAdvertisingId writes amazonAdId and
         * amazonLimitedAds only when the secure setting exists, so on other devices both keep
         * these defaults.
         */
        @Volatile var googleAdId: String = ""
        @Volatile var googleLimitedAds: Boolean = false
        @Volatile var amazonAdId: String = ""
        @Volatile var amazonLimitedAds: Boolean = false
        /**
         * Stays nullable. MParticleId below returns "" in place of null.
         */
        @Volatile var mParticleId: String? = null
        /**
         * Private, so the signed-in provider id is read and written only through getMvpdId and
         * setMvpdId.
         */
        @Volatile private var signedInMvpdId: String? = null
        @Volatile var sSSiteSectionID: String? = null

        val isGoogleLimitedAds: Boolean get() = googleLimitedAds
        val isAmazonLimitedAds: Boolean get() = amazonLimitedAds
        /**
         * Without the JvmName, this getter and the JVM getter of mParticleId would both be
         * getMParticleId. Java callers use getMParticleIdOrEmpty for the non-null form.
         */
        @get:JvmName("getMParticleIdOrEmpty")
        val MParticleId: String get() = mParticleId ?: ""

        fun getMvpdId(): String? = signedInMvpdId

        fun setMvpdId(id: String?) {
            signedInMvpdId = id
        }

        /** Publishes [event] to the subscribers of the SDK's event bus. */
        fun sendEvent(event: SSEvent) = SSEventBus.sendEvent(appEvent = event)

        /** Content type of an asset whose video type is not known, from its metadata. */
        fun contentDefault(metadata: ExternalMetadataObject): SSErrorContentType = when {
            // isLive is tested first, so an asset flagged both live and full-episode counts as
            // Live. An asset that is neither counts as ShortForm.
            metadata.assetMetadata.isLive -> SSErrorContentType.Live
            metadata.assetMetadata.isFullEpisode -> SSErrorContentType.LongForm
            else -> SSErrorContentType.ShortForm
        }

        /** The kind of device the app runs on (Amazon devices read their own advertising id). */
        fun getDevice(context: Context): DeviceType {
            val pm = context.packageManager
            // The manufacturer string is compared ignoring case.
            val amazon = android.os.Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
            val tv = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
            // The boundary is a smallest width of 600dp: 599dp counts as MOBILE, and 600dp without
            // leanback counts as TABLET.
            val tablet = context.resources.configuration.smallestScreenWidthDp >= 600
            // Branch order decides overlaps. A device that passes the manufacturer check and has
            // leanback is FTV before the generic TV branch is reached. Any such device without
            // leanback is FIRE_TABLET whatever its screen width.
            return when {
                amazon && tv -> DeviceType.FTV
                amazon -> DeviceType.FIRE_TABLET
                tv -> DeviceType.TV
                tablet -> DeviceType.TABLET
                else -> DeviceType.MOBILE
            }
        }
    }
}
