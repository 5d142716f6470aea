/*
 * Represents timestamped playback milestones, each subclass wrapping one enum constant from a
 * category such as session, OVP, DRM, player engine, addon, ads or monitoring. The base class
 * records a monotonic time and a wall-clock time when the event is built, and takes its group and
 * event names from the runtime subclass and the wrapped constant. isStart and isEnd place an event
 * by its constant's position in the enum's declaration order, so a tracker can pair the first and
 * last stages of a flow. Subclasses compare only by their wrapped constant, so the recorded times
 * never affect equality.
 */
package com.sky.core.player.sdk.log

import android.os.SystemClock

/**
 *
 * Test Events monitor the different milestones in the playback life cycle of a video
 *
 * These can be broadly split into[PEI] for the milestones related to the actual delivery of the
 * video and [OVP] and [DRM] for the tracking of the delivery of the metadata behind how the video
 * should be played.
 *
 */
public sealed class Event(private val type: Enum<*>) {
    /**
     * Monotonic time since boot, taken when the event is built; it is a var, so callers may
     * overwrite it. Differences between two events give durations that are unaffected by changes
     * to the wall clock.
     */
    public var timestamp: Long = SystemClock.elapsedRealtime()
    /**
     * Wall-clock epoch milliseconds, taken once at construction and never changed afterwards.
     */
    public val systemTime: Long = System.currentTimeMillis()
    /**
     * Taken from the runtime subclass, so a PEI event reports "PEI" and an Ads event reports
     * "Ads".
     */
    public val groupName: String = javaClass.simpleName
    /**
     * Uses the declared name of the wrapped enum constant.
     */
    public val name: String = type.name
    /**
     * True when the wrapped constant is the last one declared in its enum; for an enum declared as
     * A, B, C, only C counts as an end.
     */
    internal fun isEnd(): Boolean = type.javaClass.enumConstants!!.last() == type
    /**
     * True when the wrapped constant is the first one declared in its enum, which is index 0 of
     * enumConstants.
     */
    internal fun isStart(): Boolean = type.javaClass.enumConstants!![0] == type

    /**
     * Event triggered during session management
     */
    public class Session(public val sessionEvent: SessionEventType) : Event(sessionEvent) {
        /**
         * Two Session events are equal when they wrap the same constant, even if they were built
         * at different times.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Session) return false

            return sessionEvent == other.sessionEvent
        }

        override fun hashCode(): Int {
            return sessionEvent.hashCode()
        }

        override fun toString(): String {
            return "Session(sessionEvent=$sessionEvent)"
        }
    }

    /**
     * Event triggered during ONE requests
     */
    public class OVP(public val ovpRequest: RequestEventType) : Event(ovpRequest) {
        /**
         * OVP, DRM and Ads all wrap RequestEventType, but each equals first checks its own class,
         * so OVP and DRM events holding the same constant are never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OVP) return false

            return ovpRequest == other.ovpRequest
        }

        /**
         * Uses only the constant's hash, which stays consistent with equals because the timestamps
         * are left out of both.
         */
        override fun hashCode(): Int {
            return ovpRequest.hashCode()
        }

        override fun toString(): String {
            return "OVP(ovpRequest=$ovpRequest)"
        }
    }

    /**
     * Event monitoring the flow of preparing new media for playback
     */
    public class DRM(public val drmStatus: RequestEventType) : Event(drmStatus) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DRM) return false

            return drmStatus == other.drmStatus
        }

        override fun hashCode(): Int {
            return drmStatus.hashCode()
        }

        override fun toString(): String {
            return "DRM(drmStatus=$drmStatus)"
        }
    }

    /**
     * Event occurred by the core player engine
     */
    public class PEI(public val playerEngineEventType: PlayerEngineEventType) : Event(
        playerEngineEventType,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PEI) return false

            return playerEngineEventType == other.playerEngineEventType
        }

        override fun hashCode(): Int {
            return playerEngineEventType.hashCode()
        }

        override fun toString(): String {
            return "PEI(playerEngineEventType=$playerEngineEventType)"
        }
    }

    /**
     * Add on specific events
     */
    public class Addon(private val addonEvent: AddonEventType) : Event(addonEvent) {
        /**
         * Equality rests only on the private addonEvent constant, so the timestamps are ignored
         * here as well.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Addon) return false

            return addonEvent == other.addonEvent
        }

        override fun hashCode(): Int {
            return addonEvent.hashCode()
        }

        override fun toString(): String {
            return "Addon(addonEvent=$addonEvent)"
        }
    }

    /**
     * Monitor add events
     */
    public class Ads(public val adsRequestEventType: RequestEventType) : Event(
        adsRequestEventType,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Ads) return false

            return adsRequestEventType == other.adsRequestEventType
        }

        override fun hashCode(): Int {
            return adsRequestEventType.hashCode()
        }

        override fun toString(): String {
            return "Ads(adsRequestEventType=$adsRequestEventType)"
        }
    }

    /**
     * Monitoring realtime event of the app
     */
    public class Monitoring(private val monitoringEvent: MonitoringEventType) : Event(monitoringEvent) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Monitoring) return false

            return monitoringEvent == other.monitoringEvent
        }

        override fun hashCode(): Int {
            return monitoringEvent.hashCode()
        }

        override fun toString(): String {
            return "Monitoring(monitoringEvent=$monitoringEvent)"
        }
    }
}
