/*
 * Builds the persistent labels that ComScoreWrapperImpl attaches to the publisher client. The
 * builder always emits the advertising consent label and, only when consent was refused, four
 * device labels set to "none". build copies the chosen pairs into a new map each time, so later
 * builder calls do not change an instance already built.
 */
package com.sky.core.player.sdk.addon.comScore.metadata

import com.sky.core.player.sdk.addon.comScore.internal.Label

public class PersistentMetadata private constructor(
    props: Map<Label, String>,
) : Metadata<Map<Label, String>>(props) {
    public companion object

    public class Builder {
        /**
         * Kept non-null so build always includes the consent label; its initial value stays in
         * place when consent is given.
         */
        private var advertisingTrackingUserConsent: Pair<Label, String> = Pair(
            first = Label.AdvertisingTrackingUserConsent,
            second = "",
        )
        /**
         * Null until consent is refused; build skips null pairs, so with consent these four labels
         * are absent from the map.
         */
        private var platformName: Pair<Label, String>? = null
        private var platformVersion: Pair<Label, String>? = null
        private var deviceModel: Pair<Label, String>? = null
        private var publisherSpecificUniqueDeviceId: Pair<Label, String>? = null

        /**
         * Information as to whether a user has given their advertising tracking consent.
         *
         * @param hasUserGivenAdvConsent - Boolean value
         */
        public fun withAdvertisingTrackingUserConsent(
            hasUserGivenAdvConsent: Boolean,
        ): Builder = this.also {
            // Passing true changes nothing, so it does not undo an earlier false; false followed
            // by true still builds five labels, consent "0" and four "none".
            if (hasUserGivenAdvConsent.not()) {
                advertisingTrackingUserConsent = Pair(
                    first = Label.AdvertisingTrackingUserConsent,
                    second = "0",
                )
                platformName = Pair(
                    first = Label.PlatformName,
                    second = "none",
                )
                platformVersion = Pair(
                    first = Label.PlatformVersion,
                    second = "none",
                )
                deviceModel = Pair(
                    first = Label.DeviceModel,
                    second = "none",
                )
                publisherSpecificUniqueDeviceId = Pair(
                    first = Label.PublisherSpecificUniqueDeviceId,
                    second = "none",
                )
            }
        }

        /**
         * Build the [PersistentMetadata] instance
         */
        public fun build(): PersistentMetadata {
            // With no setter call the map holds one entry, the consent label; after
            // withAdvertisingTrackingUserConsent(false) it holds five.
            val tempMap: HashMap<Label, String> = hashMapOf()
            tempMap += listOf(advertisingTrackingUserConsent)
            platformName?.also {
                tempMap += it.first to it.second
            }
            platformVersion?.also {
                tempMap += it.first to it.second
            }
            deviceModel?.also {
                tempMap += it.first to it.second
            }
            publisherSpecificUniqueDeviceId?.also {
                tempMap += it.first to it.second
            }
            return PersistentMetadata(
                props = tempMap,
            )
        }
    }
}
