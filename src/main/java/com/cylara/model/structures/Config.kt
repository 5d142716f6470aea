/*
 * Holds the app's remote configuration: URLs, lists and nested settings for local news, preroll
 * ads, live video and playmaker, all nullable with private setters. It also picks the server tier,
 * reading it from shared preferences when an instance is built and writing it back on each change.
 * The config URL is built from that tier's suffix. Config.shared returns whatever instance the
 * model store holds at the moment of the call.
 */
package com.cylara.model.structures

import com.cylara.R
import com.cylara.injection.AppModule

class Config {


    companion object {
        const val FILE_NAME = "nbcnewsconfig"
        private const val PREF_KEY = "feed_key"

        /** The config the app runs on now: the one the model store holds. */
        val shared: Config
            get() = AppModule.modelStore.appConfig
    }

    val castApplicationId = "YOUR_CAST_APP_ID"

    /**
     * The initializer reads preferences directly, so building a Config writes nothing back; only
     * later assignments persist. AppModule.sharedPreferences must be ready before any Config is
     * built.
     */
    var currentTier: Tier = getStoredTier()
        private set(newValue) {
            field = newValue
            storeTier(field)
        }

    /**
     * A missing key falls back to the PROD value, and a stored string that matches no tier also
     * yields PROD.
     */
    private fun getStoredTier(): Tier {
        val value = AppModule.sharedPreferences.getString(PREF_KEY, Tier.PROD.value)
        
        return Tier.getTierByValue(value)
    }

    private fun storeTier(tier: Tier) {
        
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure.
        AppModule.sharedPreferences.edit().putString(PREF_KEY, tier.value).apply()
    }

    /**
     * Rebuilt on each read from the config_url resource, filled with a fixed version and the tier
     * suffix; for BETA the second argument is "-beta", for PROD it is empty.
     */
    val url: String
        get() = String.format(AppModule.context.getString(R.string.config_url), "3.2.8", currentTier.endpointSuffix)

    var aboutUrl: String? = null
        private set
    var adChoicesUrl: String? = null
        private set
    var apiUrl: String? = null
        private set
    var caNotice: String? = null
        private set
    var contactInfoUrl: String? = null
        private set
    var feedbackEmail: String? = null
        private set
    var amazonStoreUrl: String? = null
        private set
    var playStoreUrl: String? = null
        private set
    var privacyPolicyUrl: String? = null
        private set
    var tosUrl: String? = null
        private set
    var local: Local? = null
        private set
    var networkDomainList: List<String>? = null
        private set
    var stayInAppAllowList: List<String>? = null
        private set
    var stayInAppExcludeList: List<String>? = null
        private set
    var stayInAppUriParameters: Map<String, String>? = null
        private set
    var brandingManagerUrl: String? = null
        private set
    var manageProfileUrl: String? = null
        private set
    var emailPreferencesUrl: String? = null
        private set
    var accesibilidadURL: String? = null
        private set
    var doNotSellUrl: String? = null
        private set
    var videoPreroll: VideoPreroll? = null
        private set
    var legalCAUrl: String? = null
        private set
    var apptentiveEnabled: Boolean? = null
        private set
    var liveVideoStream: LiveVideoStream? = null
        private set
    var playmakerDefaultValues: PlaymakerDefaultValues? = null
        private set

    /**
     * Live video settings: light and dark logo URLs, a pid, and the SDK config URL template with
     * its app key.
     */
    class LiveVideoStream {
        var lightLogoUrl: String? = null
            private set
        var darkLogoUrl: String? = null
            private set
        var pid: String? = null
            private set
        /** URL template of the stream SDK's configuration: app key, version, tier suffix. */
        var configUrl: String? = null
            private set
        var appKey: String? = null
            private set
    }

    class PlaymakerDefaultValues {
        var nbcNewsNow: PlaymakerValues? = null
            private set
    }

    /** Base URLs of the playmaker's Leap config, one per environment. */
    class PlaymakerValues {
        // The JSON key keeps its capitals (Jackson would name the accessors prodleapConfigBase).
        @com.fasterxml.jackson.annotation.JsonProperty("PRODLeapConfigBase")
        var PRODLeapConfigBase: String? = null
            private set
        var stagingLeapConfigBase: String? = null
            private set
    }

    /**
     * Local news and weather API URLs with their refresh intervals, each null when absent.
     */
    class Local {
        var newsUpdateMinutes: Int? = null
            private set
        var newsApiUrl: String? = null
            private set
        var weatherUpdateMinutes: Int? = null
            private set
        var weatherApiUrl: String? = null
            private set
    }

    /**
     * Preroll ad settings; the Int fields hold 0 until assigned, while the strings stay null.
     */
    class VideoPreroll {
        var serverUrl: String? = null
            private set
        var networkId = 0
            private set
        var assetFallbackId = 0
            private set
        var playerProfile: String? = null
            private set
        var siteSectionPhone: String? = null
            private set
        var siteSectionTablet: String? = null
            private set
        var siteSectionLive: String? = null
            private set
        var siteSectionOnDemand: String? = null
            private set
        var siteFallbackIdOnDemand = 0
            private set
        var siteFallbackIdLive = 0
            private set
    }

    /**
     * Server tiers; value is the display string, which is also what gets stored in preferences.
     */
    enum class Tier(val value: String) {
        TEST("Test (Staging)"), 
        PROD("Prod"), 
        BETA("Beta (UAT)");

        val endpointSuffix: String
            get() {
                return when (this) {
                    TEST -> "-test"
                    BETA -> "-beta"
                    else -> ""
                }
            }

        companion object {
            /**
             * Exact, case-sensitive match on the display string; null, "prod" or any unknown text
             * maps to PROD, so a lookup never fails.
             */
            fun getTierByValue(value: String?): Tier {
                return when (value) {
                    TEST.value -> TEST
                    BETA.value -> BETA
                    else -> PROD
                }
            }
        }
    }

    /**
     * Persists the tier every time, even when it is unchanged.
     */
    fun changeTier(toTier: Tier) {
        currentTier = toTier
    }

    /**
     * The Amazon URL on Amazon-flavor builds, otherwise the Play URL; null if that field was never
     * set.
     */
    val appstoreUrl: String?
        get() {
            return if (AppModule.application.isAmazonFlavor) {
                amazonStoreUrl
            } else {
                playStoreUrl
            }
        }
}
