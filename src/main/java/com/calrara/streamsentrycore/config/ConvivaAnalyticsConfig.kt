package com.calrara.streamsentrycore.config

/**
 * Configuration for Conviva analytics integration.
 *
 * This class encapsulates the configuration information required to initialize
 * Conviva analytics in the application. It includes keys, URLs, and settings
 * needed to connect with Conviva's video analytics platform.
 */
class ConvivaAnalyticsConfig {
    /**
     * The customer key provided by Conviva for authentication.
     *
     * This unique identifier is used to associate analytics data with the
     * correct customer account in Conviva's systems.
     */
    var customerKey: String = ""

    /**
     * The gateway URL for the Conviva analytics service.
     *
     * This is the endpoint where analytics data is sent.
     */
    var gatewayUrl: String = ""

    /**
     * Flag indicating whether Ad Insights reporting is enabled.
     */
    var enableAdInsights: Boolean = false

    /**
     * The name of the video player.
     *
     * This identifier helps segment analytics data by player.
     */
    var playerName: String = ""

    /**
     * The name of the product or content provider.
     *
     * This value is used to identify the content source in analytics reports.
     */
    var product: String = ""
}
