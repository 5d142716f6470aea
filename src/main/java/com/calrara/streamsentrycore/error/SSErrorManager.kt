/*
 * Turns each kind of streaming failure into a StreamSentryError and publishes it as an event
 * through StreamSentryShared. Every public sender fixes the observer category and fills in
 * defaults, then passes everything to one private builder, so all reports share one shape.
 * getContentType works separately: it maps a video type, or failing that the metadata, to a
 * content type that some senders accept.
 */
package com.calrara.streamsentrycore.error

import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared

object SSErrorManager {

    /**
     * Only the code comes from the caller. Description and source code are sent as empty strings
     * and the content type as Unknown.
     */
    fun sendErrorRequestorId(code: String) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorNoRequestorIdFound, "",
            "", null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    fun sendErrorAuthInit(code: String, sourceCode: String, description: String) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthInitializationError, description,
            sourceCode, null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    /**
     * This is one of three senders that pass on the caller's content type. All the others always
     * report Unknown.
     */
    fun sendErrorDPIMMvpdList(code: String, sourceCode: String, description: String, contentType: StreamSentryShared.SSErrorContentType) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorDPIMMvpdList, description,
            sourceCode, null, contentType, null)
    }

    /**
     * Player-init and module-not-available are the only paths that carry a detail string, and that
     * string may stay null.
     */
    fun sendErrorPlayerInitFailure(code: String, detail: String?, contentType: StreamSentryShared.SSErrorContentType) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorPlayerNotCreated, "",
            "", detail, contentType, null)
    }

    fun sendErrorModuleNotAvailable(code: String, detail: String?, contentType: StreamSentryShared.SSErrorContentType) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorModuleNotAvailable, "",
            "", detail, contentType, null)
    }

    /**
     * A null description or source code becomes an empty string, so the error never receives null
     * for these two values.
     */
    fun sendErrorVideoLoad(code: String, description: String?, sourceCode: String?) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoLoadFailure, description ?: "",
            sourceCode ?: "", null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    fun sendErrorPlayback(code: String, description: String?, sourceCode: String?, fatal: Boolean) {
        // This is the only sender that sets a severity: true gives Fatal and false gives NonFatal.
        // Every other sender passes null.
        val severity =
            if (fatal) StreamSentryShared.SSErrorSeverity.Fatal else StreamSentryShared.SSErrorSeverity.NonFatal
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoPlayback, description ?: "",
            sourceCode ?: "", null, StreamSentryShared.SSErrorContentType.Unknown, severity)
    }

    fun sendErrorPlaybackDRM(code: String, sourceCode: String?) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorPlaybackDRM, "", sourceCode
            ?: "", null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    fun sendErrorDRMInit(code: String, description: String?, sourceCode: String?) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorDRMInit, description ?: "",
            sourceCode ?: "", null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    fun sendErrorAdPlayback(code: String, description: String?, sourceCode: String?) {
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorAdPlayback, description ?: "",
            sourceCode ?: "", null, StreamSentryShared.SSErrorContentType.Unknown, null)
    }

    /**
     * The description is fixed here, so callers supply only the code and an optional source code.
     */
    fun sendErrorRatingsImageDownload(code: String, sourceCode: String?) {
        sendErrorBase(code,
            StreamSentryShared.SSErrorObserver.StreamSentryErrorContextRatingsImageDownload,
            "No Rating Image Found",
            sourceCode ?: "",
            null,
            StreamSentryShared.SSErrorContentType.Unknown,
            null)
    }

    //private functions
    private fun sendErrorBase(code: String, observer: StreamSentryShared.SSErrorObserver?, description: String, sourceCode: String,
                              detail: String?, contentType: StreamSentryShared.SSErrorContentType, severity: StreamSentryShared.SSErrorSeverity?) {
        // The arguments follow the constructor's order (observer, description, code, sourceCode…),
        // which differs from this method's parameter order. Swapping code and description here
        // would mislabel the report.
        val e = StreamSentryError(observer, description, code, sourceCode, detail, contentType, severity)
        // The event type is read back from the built error's errorType, not taken from the
        // observer argument.
        val event =
            StreamSentryShared.SSErrorObserverEvent(
                e.errorType, error = e
            )
        // Each call publishes exactly one event, with nothing queued or deduplicated here.
        StreamSentryShared.sendEvent(event)
    }

    /**
     * A recognised video type decides the result directly. Metadata is consulted only when the
     * type is null or unmatched.
     */
    fun getContentType(type: StreamSentryShared.videoType?, metadata: ExternalMetadataObject?): StreamSentryShared.SSErrorContentType {
        val returnType: StreamSentryShared.SSErrorContentType
        // For example, LONGFORM gives LongForm even when metadata is present. A null type with
        // null metadata gives Unknown, while a null type with non-null metadata defers to
        // contentDefault.
        when (type) {
            StreamSentryShared.videoType.LINEAR -> returnType = StreamSentryShared.SSErrorContentType.Live
            StreamSentryShared.videoType.LONGFORM -> returnType = StreamSentryShared.SSErrorContentType.LongForm
            StreamSentryShared.videoType.SHORTFORM -> returnType = StreamSentryShared.SSErrorContentType.ShortForm
            StreamSentryShared.videoType.ADFREE -> returnType = StreamSentryShared.SSErrorContentType.AdFree
             else -> returnType =
                if (metadata != null) StreamSentryShared.contentDefault(metadata) else StreamSentryShared.SSErrorContentType.Unknown
        }
        return returnType
    }
}
