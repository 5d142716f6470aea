package com.calrara.streamsentrycore.config

/**
 * Configuration for Comscore analytics integration.
 *
 * This class encapsulates the configuration information required to initialize Comscore analytics
 * in the application. It includes essential identifiers needed to connect with Comscore's measurement
 * platform and properly attribute content engagement metrics.
 */
class ComscoreAnalyticsConfig {
    /**
     * The Comscore publisher identifier.
     *
     * This unique identifier assigned by Comscore is used to associate analytics data
     * with the correct publisher account in Comscore's systems.
     */
    var publisherId: String = ""

    /**
     * The Comscore publisher secret key.
     *
     * This secret key provided by Comscore is used for authenticating requests to the
     * Comscore measurement services.
     */
    var publisherSecret: String = ""

    /**
     * The brand name associated with the Comscore account.
     *
     * This name is used to identify the brand in Comscore's reporting interface and
     * provides context for the analytics data collected from this application.
     */
    var brandName: String = ""
}
