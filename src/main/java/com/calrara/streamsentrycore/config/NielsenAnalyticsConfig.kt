package com.calrara.streamsentrycore.config

/**
 * Configuration for Nielsen analytics integration.
 *
 * This class encapsulates the configuration information required to initialize Nielsen analytics
 * in the application. It includes essential identifiers needed to connect with Nielsen's measurement
 * platform for audience measurement and content identification.
 */
class NielsenAnalyticsConfig {
    /**
     * The Nielsen application identifier.
     *
     * This unique identifier assigned by Nielsen is used to associate analytics data
     * with the correct application in Nielsen's systems.
     */
    var appId: String = ""

    /**
     * The Nielsen sfCode value.
     */
    var sfCode: String = ""

    /**
     * The Nielsen Segment B identifier.
     *
     * This identifier is used for additional content categorization and segmentation
     * within Nielsen's audience measurement system.
     */
    var segB: String = ""

    /**
     * The sub-brand name associated with the Nielsen configuration.
     *
     * This name is used to identify the specific sub-brand or division within a publisher
     * for more granular analytics attribution and reporting.
     */
    var subBrandName: String = ""
}
