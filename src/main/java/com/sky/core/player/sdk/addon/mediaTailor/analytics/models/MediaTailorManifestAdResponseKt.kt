/*
 * Turns a decoded manifest ad into a MediaTailorAd. adId serves as both pod id and ad id, the two
 * caller-supplied averages fill the pod counts, and the error events start empty.
 */
@file:JvmName("MediaTailorManifestAdResponseKt")

package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

internal fun MediaTailorManifestAd.toMediaTailorAd(
    avgAdPods: Double,
    avgAdsPerAdPod: Double
) = MediaTailorAd(
    adId = adId,
    vastAdId = adId,
    startTimeInSeconds = avgAdPods,
    durationInSeconds = avgAdsPerAdPod,
    trackingEvents = emptyList(),
    creativeId = creativeId
)
