/*
 * Builds a serializable error report that sorts a failure into a type and fills in its feature,
 * source, Omniture code, description and severity from a fixed table. All the work happens during
 * construction. The property initializers run first, then the init block either keeps the caller's
 * error type or derives one with defineErrorType, and last setErrorDetails overwrites the detail
 * fields for that type. Every mutator is private and is called only from init, so an instance does
 * not change after it is built. toString renders every field into one line of text.
 */
package com.calrara.streamsentrycore.shared

import android.text.TextUtils
import java.io.Serializable

/**
 * The errorType and errorDescription parameters seed the matching properties below.
 * errorSourceCode and errorSeverity are private vars because setErrorDetails may replace them.
 * Every type except StreamSentryErrorVideoPlayback overwrites the caller's severity, so the
 * severity argument only survives for that one type. code, guid and contentType take no part in
 * classification and are only echoed by toString.
 */
class StreamSentryError(errorType: StreamSentryShared.SSErrorObserver?,
                        errorDescription: String?,
                        val code: String, private var errorSourceCode: String?,
                        private val guid: String?,
                        private val contentType: StreamSentryShared.SSErrorContentType, private var errorSeverity: StreamSentryShared.SSErrorSeverity?) : Serializable {

    /**
     * Non-null once construction ends: it holds either the caller's value or one chosen by
     * defineErrorType, and every branch there yields a non-null type.
     */
    var errorType: StreamSentryShared.SSErrorObserver? = errorType
        private set

    // Falls back to a default text for the error type when empty
    var errorDescription: String? = errorDescription
        /**
         * TextUtils.isEmpty treats both null and "" as empty, so either one gets the type's
         * default text, while any other text is kept exactly as given.
         */
        private set

    /**
     * Starts null, but every branch of setErrorDetails assigns it, so it is non-null once
     * construction finishes.
     */
    private var errorFeature : StreamSentryShared.SSErrorFeature? = null

    private var errorSource: StreamSentryShared.SSErrorSource? = null

    /**
     * Set alongside errorFeature. In the table, OMNITURE_CODE_F2 and OMNITURE_CODE_F3 each belong
     * to a single type, and most types get NA.
     */
    private var errorOmnitureCode: StreamSentryShared.SSErrorOmnitureCode? = null

    /**
     * Read once, when the instance is built, so the report keeps whatever id StreamSentryShared
     * returned at that moment.
     */
    private val mvpdId: String? = StreamSentryShared.getMvpdId()

    /**
     * A hard-coded literal printed first by toString; nothing else reads it.
     */
    private val ssVersion: String = "1.5.7"

    // Derives the error type from the source code, or else from the description text
    private fun defineErrorType() {
        // A non-empty source code takes priority, so a matching description is ignored when a code
        // is present. Only when there is neither a code nor a description does the result come
        // straight from the last branch, StreamSentryErrorGeneric.
        errorType = if (!TextUtils.isEmpty(errorSourceCode)) {
            // Matching compares whole strings exactly, so leading zeros count: "005" gives
            // StreamSentryErrorRetransUserMVPDBlacklisted, but "5" falls to
            // StreamSentryErrorGeneric. Several codes share a type; "300" and "304" both give
            // StreamSentryErrorServiceZipBlank. An unlisted code such as "999" gives
            // StreamSentryErrorGeneric, which setErrorDetails handles in its final else branch.
            when (errorSourceCode) {
                "300" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipBlank
                "304" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipBlank
                "305" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorGeoZipNotRecognized
                "301" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipNotRecognized
                "311" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipNotRecognized
                "346" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorGeoZipNotRecognized
                "321" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorGeoZipNotRecognized
                "345" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorStreamingUserMVPDBlacklisted
                "380" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorDeviceNotAllowed
                "351" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransStationRights
                "353" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransMVPDNotAvailableBlacklist
                "355" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransMVPDNotAvailableWhitelist
                "356" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransChannelRights
                "005" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransUserMVPDBlacklisted
                "004" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransChannelRights
                "354" -> StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransUserMVPDBlacklisted
                else -> StreamSentryShared.SSErrorObserver.StreamSentryErrorGeneric
            }
        } else if (errorDescription != null) {
            // The checks are case-sensitive substring tests, run in this order, so a description
            // containing both phrases is classed by "Service Zip". Any other non-null text,
            // including a blank one, becomes StreamSentryErrorAuthorization.
            if (errorDescription!!.contains("Service Zip")) {
                StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipNotAvailable
            } else if (errorDescription!!.contains("Parental Control settings")) {
                StreamSentryShared.SSErrorObserver.StreamSentryErrorTokenRequestFailedParentalRestriction
            } else {
                StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthorization
            }
        } else {
            StreamSentryShared.SSErrorObserver.StreamSentryErrorGeneric
        }
    }

    /**
     * Maps the resolved type to its feature, source, Omniture code, default description and
     * severity, overwriting whatever those fields held. The parameter shadows the errorType
     * property, and init passes the property's final value.
     */
    private fun setErrorDetails(errorType : StreamSentryShared.SSErrorObserver) {
        // Types without a branch here, StreamSentryErrorGeneric among them, fall to the else
        // branch at the end.
        when (errorType) {
            StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthInitializationError  -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authentication
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                // Every branch repeats this pattern: a non-empty caller description is kept, and
                // only a null or "" description is replaced by the branch's default text.
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "access enabler has failed to configure" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // One of three types reported with OMNITURE_CODE_F1; the other two are
            // TempPassNotAvailable and UserNotAuthenticated.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthentication -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authentication
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.OMNITURE_CODE_F1
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "AccessEnabler error" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Also the fallback of defineErrorType for any description without either matched
            // phrase. Unrecognised text with no source code therefore lands here and is reported
            // as Fatal.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthorization -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authorization
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Access Enabler error. The token request has failed" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorNoRequestorIdFound -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authentication
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authentication; No requester ID found" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached without a source code when the description contains "Parental Control
            // settings". It is the only type given OMNITURE_CODE_F2.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorTokenRequestFailedParentalRestriction -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authorization
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.OMNITURE_CODE_F2
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authorization; Token request failure due to parental restriction" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorTempPassNotAvailable -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authentication
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.OMNITURE_CODE_F1
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authentication; No Temp Pass MVPD ID" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorUserNotAuthenticated -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.OMNITURE_CODE_F1
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authentication; User not authenticated" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // The NonFatal types are this one, ServiceZipNotAvailable, ModuleNotAvailable,
            // ContextRatingsImageDownload and the else branch. VideoPlayback sets no severity, and
            // every other branch sets Fatal.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorSSONotAvailable -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authentication
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authentication; SSO permission denied" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.NonFatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorTempPassExpired -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authorization
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authorization; Temp Pass expired" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // No numeric code maps here. The type comes either from the caller or from a
            // description containing "Service Zip" when there is no source code.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipNotAvailable -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentry
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Service zip not available" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.NonFatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipBlank -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.Access
                // Clears the source code, so toString shows it blank even when "300" or "304"
                // produced this type. defineErrorType has already run, so the cleared value no
                // longer affects which type was chosen.
                errorSourceCode = ""
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.OMNITURE_CODE_F3
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Service zip not provided" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorModuleNotAvailable -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentry
                errorSource = StreamSentryShared.SSErrorSource.StreamSentry
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Module is not available in config" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.NonFatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoLoadFailure -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "StreamSentry Player; Video load failure" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorContextValidateAuthZ -> {
                errorFeature = StreamSentryShared.SSErrorFeature.Authorization
                errorSource = StreamSentryShared.SSErrorSource.Adobe
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Authorization; Token request response >= 400" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorContextRatingsImageDownload -> {
                errorFeature = StreamSentryShared.SSErrorFeature.ContentLoad
                errorSource = StreamSentryShared.SSErrorSource.DPIM
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Content Load; Ratings image request response >= 400" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.NonFatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoPlayback -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                // No severity is assigned for this type, so errorSeverity keeps the constructor
                // argument, which may be null, and toString prints that value.
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "StreamSentry Player; Playback failure" else errorDescription
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorDRMInit -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "StreamSentry Player; DRM initialization error" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorPlaybackDRM -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "StreamSentry Player; DRM error during playback" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorPlaybackHTTP -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "StreamSentry Player; HTTP error during playback" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source codes "301" and "311".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorServiceZipNotRecognized -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; GDT does not contain data for the specified service zip code" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source code "380".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorDeviceNotAllowed -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; User is not entitled because device is not in the allowed device list" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source codes "305", "346" and "321".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorGeoZipNotRecognized -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; GDT does not contain data for the specified geo zip code" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source code "345".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorStreamingUserMVPDBlacklisted -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; User's MVPD is in MVPD blacklist (streaming rights)" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransStationRights -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                // As with ServiceZipBlank, the source code is cleared, so a report built from
                // "351" prints an empty source code.
                errorSourceCode = ""
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Service station does not have retrans rights" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source code "353".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransMVPDNotAvailableBlacklist -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Channel subject to MVPD blacklist for retrans rules but user's MVPD is not known" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source codes "005" and "354".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransUserMVPDBlacklisted -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; User's MVPD is in blacklist for retrans rule" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source code "355".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransMVPDNotAvailableWhitelist -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Channel subject to MVPD whitelist for retrans rules but user's MVPD is not known" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Reached from source codes "356" and "004".
            StreamSentryShared.SSErrorObserver.StreamSentryErrorRetransChannelRights -> {
                errorFeature = StreamSentryShared.SSErrorFeature.TVEEntitlement
                errorSource = StreamSentryShared.SSErrorSource.StreamSentryPlayer
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "TVE Entitlement; Channel does not have retrans rights" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // Shares the DPIM source and ContentLoad feature with the ratings image type, but is
            // Fatal where that one is NonFatal.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorDPIMMvpdList -> {
                errorFeature = StreamSentryShared.SSErrorFeature.ContentLoad
                errorSource = StreamSentryShared.SSErrorSource.DPIM
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "DPIM ; when getting mvpds, response code is not 200" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            StreamSentryShared.SSErrorObserver.StreamSentryErrorPlayerNotCreated -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentry
                errorSource = StreamSentryShared.SSErrorSource.StreamSentry
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "The player view could not be initialized" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            // The feature is StreamSentryPlayer but the source is StreamSentry, unlike the other
            // player types, whose source is StreamSentryPlayer.
            StreamSentryShared.SSErrorObserver.StreamSentryErrorIDMEpisodeTrialNotAvailable -> {
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentryPlayer
                errorSource = StreamSentryShared.SSErrorSource.StreamSentry
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "IDM Trial is not setup" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.Fatal
            }
            else -> {
                // Catches StreamSentryErrorGeneric, which defineErrorType returns for unlisted
                // codes or when both code and description are missing, plus any other type without
                // its own branch. These are reported as NonFatal, with "Unknown Error" when no
                // description was given.
                errorFeature = StreamSentryShared.SSErrorFeature.StreamSentry
                errorSource = StreamSentryShared.SSErrorSource.StreamSentry
                errorOmnitureCode = StreamSentryShared.SSErrorOmnitureCode.NA
                errorDescription = if (TextUtils.isEmpty(errorDescription)) "Unknown Error" else errorDescription
                errorSeverity = StreamSentryShared.SSErrorSeverity.NonFatal
            }
        }
    }

    override fun toString(): String {
        // Joins every field in a fixed order, and null fields print as "null". Each value is
        // wrapped in quote marks padded by spaces; a code of 42, for example, renders as " Code ='
        // 42 ',".
        return "StreamSentryError{" + " SS Version =' " + ssVersion + " '," +
               " Code =' " + code + " '," +
               " MVPD=' " + mvpdId + " '," +
               " GUID=' " + guid + " '," +
               " Content Type =' " + contentType + " '," +
               " Error Type =' " + errorType + " '," +
               " Error Feature =' " + errorFeature + " '," +
               " Error Source =' " + errorSource + " '," +
               " Error Source Code =' " + errorSourceCode + " '," +
               " Error Omniture Code =' " + errorOmnitureCode + " '," +
               " Error Description =' " + errorDescription + " '," +
               " Error Severity =' " + errorSeverity + " '" + "}"
    }

    /**
     * This block must stay after all the property declarations. Kotlin runs initializers and init
     * blocks in textual order, so moving it above errorFeature would let that property's = null
     * initializer wipe out what setErrorDetails assigned.
     */
    init {
        // Inside init, errorType names the constructor parameter, not the property. The property
        // already holds the same value from its initializer.
        if (errorType != null) {
            this.errorType = errorType;
        } else {
            // Runs only when the caller passed null. The derived type depends on errorSourceCode
            // and errorDescription exactly as given, before setErrorDetails may clear or fill
            // them.
            defineErrorType();
        }
        // The !! cannot throw, because both paths above leave a non-null type. This call must come
        // second because it needs the final type. For example, source code "351" yields
        // StreamSentryErrorRetransStationRights, which sets feature TVEEntitlement, source
        // StreamSentryPlayer and Fatal severity, and clears the source code.
        setErrorDetails(this.errorType!!)
    }
}
