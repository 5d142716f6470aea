// Stand-in for the Ocellus analytics SDK (not served): the session's header, app, device and asset
// messages and the event envelope, with only the fields the player SDK's Ocellus addon fills.
package com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1

import com.nbcuni.ocellussdk.messages.ocellus.common.v1.Timestamp

/** One event of a session: [event] is one of the messages of the events.v1 package. */
data class EventType(val event: Any)

data class App(
    val version: String,
    val airplayerSdkVersion: String,
    val playerName: String,
    val playerVersion: String,
    val addonName: String,
    val addonVersion: String,
    val contentVideoSdkVersion: String,
    val contentVideoSdkVariant: String,
)

data class Device(
    val type: DeviceType,
    val deviceCategory: DeviceCategory,
    val platform: Platform,
    val brand: String,
    val manufacturer: String,
    val model: String,
    val os: String,
    val osVersion: String,
    val eventIdentifier: String,
) {
    enum class DeviceType { DEVICE_TYPE_ANDROID_MOBILE, DEVICE_TYPE_ANDROID_TV, DEVICE_TYPE_FIRE_TV }
    enum class DeviceCategory { DEVICE_CATEGORY_MOBILE }
    enum class Platform { PLATFORM_ANDROID, PLATFORM_ANDROID_TV, PLATFORM_FIRE_TV }
}

data class Header(
    val timestamp: Timestamp,
    val appHost: String,
    val sessionId: String,
    val profileId: String,
    val personaId: String,
    val proposition: Proposition,
    val contentType: ContentType,
    val streamType: StreamType,
    val accountSegments: String,
    val tags: List<String>,
) {
    enum class Proposition {
        PROPOSITION_UNSPECIFIED, PROPOSITION_PEACOCK, PROPOSITION_SHOWMAX, PROPOSITION_SKY_SHOWTIME, PROPOSITION_TVE,
        PROPOSITION_NOW,
    }

    enum class ContentType {
        CONTENT_TYPE_UNSPECIFIED, CONTENT_TYPE_EPISODE, CONTENT_TYPE_MOVIE, CONTENT_TYPE_LINEAR,
        CONTENT_TYPE_SINGLE_LIVE_EVENT, CONTENT_TYPE_FULL_EVENT_REPLAY, CONTENT_TYPE_CLIP, CONTENT_TYPE_TRAILER,
    }

    enum class StreamType { STREAM_TYPE_LIVE, STREAM_TYPE_VOD }
}

data class Asset(
    val brandName: String?,
    val title: String?,
    val season: String,
    val episode: String,
    val genre: String?,
    val subGenre: String?,
)
