/*
 * Models one tracking element. Its event type and optional offset are read from attributes when it
 * is built, and the url is assigned later. The tracked flag starts false for callers to set.
 * Building fails outright when the event name cannot be mapped to a Type, so only recognised
 * events ever exist as objects.
 */
package com.solroria.videoadvertising.vast.models

class VastTrackingEvent(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Tracking("Tracking")
    }

    enum class Attributes(val key: String) {
        Event("event"),
        Offset("offset")
    }

    enum class Type {
        FirstQuartile,
        Midpoint,
        ThirdQuartile,
        Complete,
        CreativeView,
        Start,
        Mute,
        Unmute,
        Pause,
        Rewind,
        Resume,
        Fullscreen,
        ExitFullscreen,
        PlayerExpand,
        PlayerCollapse,
        AcceptInvitationLinear,
        CloseLinear,
        Skip,
        Progress,
        Collapse,
        Expand,
        AcceptInvitation,
        Close;

        /**
         * The lookup lowercases its input first, so "firstQuartile" and "FIRSTQUARTILE" both give
         * FirstQuartile. A null name falls through to the throwing branch, the same as an unknown
         * one.
         */
        companion object {
            /** @throws [IllegalArgumentException] if the provided [eventName] is not a [VastTrackingEvent.Type]. */
            fun fromString(eventName: String?): Type = when (eventName?.lowercase()) {
                "firstquartile" -> FirstQuartile
                "midpoint" -> Midpoint
                "thirdquartile" -> ThirdQuartile
                "complete" -> Complete
                "creativeview" -> CreativeView
                "start" -> Start
                "mute" -> Mute
                "unmute" -> Unmute
                "pause" -> Pause
                "rewind" -> Rewind
                "resume" -> Resume
                "fullscreen" -> Fullscreen
                "exitfullscreen" -> ExitFullscreen
                "playerexpand" -> PlayerExpand
                "playercollapse" -> PlayerCollapse
                "acceptinvitationlinear" -> AcceptInvitationLinear
                "closelinear" -> CloseLinear
                "skip" -> Skip
                "progress" -> Progress
                "collapse" -> Collapse
                "expand" -> Expand
                "acceptinvitation" -> AcceptInvitation
                "close" -> Close
                else -> throw IllegalArgumentException("Unknown VastTrackingEvent.Type: $eventName")
            }
        }
    }

    /**
     * This runs in the constructor, so a Tracking element whose event attribute is missing or
     * unrecognised throws IllegalArgumentException instead of producing an object.
     */
    val type: Type = Type.fromString(attributeList[Attributes.Event.key])
    /**
     * The offset is kept as raw attribute text and is null when absent; nothing in this class
     * parses it.
     */
    val offset: String? = attributeList[Attributes.Offset.key]
    var url: String? = null
    /**
     * Every new instance starts false. Nothing in this class sets or resets the flag, so that is
     * left to callers.
     */
    var tracked: Boolean = false
}
