/*
 * Collects configuration through chained calls, each returning the same builder through apply. Ad
 * settings, authentication and event config are single values, and a later call replaces the
 * earlier one. Data and video sources are lists that grow with each add call. Every property can
 * be read from outside but is set only through these methods, so callers read the fields after
 * chaining.
 */
package com.solroria.androidadinsertion.model.leap

import com.solroria.androidadinsertion.model.AdSettings

class LeapConfigBuilder {

    /**
     * Null until withAdSettings runs, and stays null if it is never called.
     */
    var adSettings: AdSettings? = null
        private set
    var authentication: LeapConfigAuthentication? = null
        private set

    var eventConfig: LeapConfigEventConfig? = null
        private set

    /**
     * Each add assigns a new list with the source appended, so a list read earlier does not change
     * when more sources are added.
     */
    var dataSources = listOf<LeapConfigDataSource>()
        private set

    var videoSources = listOf<LeapConfigVideoSource>()
        private set


    /**
     * A second call replaces the whole event config rather than merging fields.
     */
    fun withEventConfig(title: String, resourceId: String, sport: String) = apply {
        eventConfig = LeapConfigEventConfig(title, resourceId, sport)
    }

    fun withAdSettings(settings: AdSettings) = apply {
        this.adSettings = settings
    }

    fun withAuth(entitlementId: String, authenticationType: AuthenticationType, requestorId: String) = apply {
        this.authentication = LeapConfigAuthentication(entitlementId, authenticationType, requestorId)
    }

    fun addDataSource(name: String, url: String, updateInterval: String) = apply {
        this.dataSources = dataSources + LeapConfigDataSource(name, url, updateInterval)
    }

    /**
     * Duplicates are kept, and call order becomes list order; backupCdnSources may be null while
     * primaryCdnSources may not.
     */
    fun addVideoSource(isDefault: Boolean, cameraWeight: Int,
                       trackName: String, name: String, type: PlaylistType,
                       assetId: String, csid: String, title: String, sport: String, channel: String,
                       primaryCdnSources: List<LeapConfigCdnSource>, backupCdnSources: List<LeapConfigCdnSource>?) = apply {

        this.videoSources = videoSources + LeapConfigVideoSource(isDefault, cameraWeight,
                                                                  trackName, name, type,
                                                                  assetId, csid, title, sport, channel,
                                                                  primaryCdnSources, backupCdnSources)
    }

}
