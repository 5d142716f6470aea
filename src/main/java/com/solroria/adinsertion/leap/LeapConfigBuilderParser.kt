/*
 * Converts a LeapConfigBuilder into the LeapConfig model by copying its values into newly created
 * model objects. getLeapConfig delegates to parseBuilderIntoLeapConfig, which fills the event
 * config, data sources, video sources and authentication in that order. The event config is
 * mandatory: when it is missing, a LeapConfigException escapes before any other part is built.
 * Missing authentication just leaves auth null. The parser holds no state besides the builder, so
 * each call returns a fresh LeapConfig.
 */
package com.solroria.adinsertion.leap

import com.solroria.adinsertion.exoplayer.model.DataSource
import com.solroria.adinsertion.exoplayer.model.EventConfig
import com.solroria.adinsertion.exoplayer.model.LeapConfig
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap
import com.solroria.adinsertion.exoplayer.model.v4.V4CdnSources
import com.solroria.adinsertion.exoplayer.model.v4.V4VideoSource
import com.solroria.androidadinsertion.model.VideoSource
import com.solroria.androidadinsertion.model.leap.LeapConfigBuilder
import com.solroria.androidadinsertion.model.leap.LeapConfigCdnSource

/** There are two key components to building a LeapConfig: the model and this
 * class that acts as a parsing/conversion mechanism between the builder and the model.
 */

class LeapConfigBuilderParser(private val builder: LeapConfigBuilder) {

  @Throws(LeapConfigException::class)
  fun getLeapConfig(): LeapConfig {
    // Gives the same result as parseBuilderIntoLeapConfig and builds a new LeapConfig on each
    // call.
    return parseBuilderIntoLeapConfig()
  }

  @Throws(LeapConfigException::class)
  fun parseBuilderIntoLeapConfig(): LeapConfig {
    val leapConfig = LeapConfig()
    leapConfig.eventConfig = parseEventConfig()
    leapConfig.dataSources = parseDataSources()
    leapConfig.videoSources = parseVideoSources()
    leapConfig.auth = parseAuth()
    return leapConfig
  }

  private fun parseAuth(): AuthFromLeap? {
    val leapConfigAuthentication = builder.authentication ?: return null

    val auth = AuthFromLeap()
    auth.authenticationType = leapConfigAuthentication.authenticationType.leapValue
    // The token service name here and the free flag below are fixed values, not taken from the
    // builder.
    auth.cdnTokenService = "nbcsg"
    auth.entitlementId = leapConfigAuthentication.entitlementId
    auth.setFree(false)
    auth.setRequestorId(leapConfigAuthentication.requestorId)

    return auth
  }

  private fun parseVideoSources(): Array<V4VideoSource> {
    val sources = builder.videoSources
    // Produces one V4VideoSource per builder source, in the same order, so an empty list gives an
    // empty array.
    return sources.map { source ->
      val v4VideoSource = V4VideoSource()
      v4VideoSource.setDefault(source.isDefault)
      // Numeric weights are stored as strings, and the type is lowercased, so a type that prints
      // as LIVE becomes live.
      v4VideoSource.cameraWeight = source.cameraWeight.toString()
      v4VideoSource.trackName = source.trackName
      v4VideoSource.name = source.name
      v4VideoSource.type = source.type.toString().toLowerCase()
      v4VideoSource.assetID = source.assetId
      // The asset id is written both through the assetID property and through setAssetId.
      v4VideoSource.setAssetId(source.assetId)
      v4VideoSource.csid = source.csid
      v4VideoSource.title = source.title
      v4VideoSource.sport = source.sport
      v4VideoSource.channel = source.channel

      // The run block only scopes the CDN mapper, which sets isLoadedFromLeap to false on every
      // mapped VideoSource.
      run {
        // Parse Cdn Sources
        val mapCdnSource: (LeapConfigCdnSource) -> VideoSource = {
          val cdnSource = VideoSource()
          cdnSource.sourceUrl = it.sourceUrl
          cdnSource.cdn = it.cdn
          cdnSource.weight = it.weight.toString()
          cdnSource.isLoadedFromLeap = false
          return@mapCdnSource cdnSource
        }

        val v4CdnSources = V4CdnSources()
        v4CdnSources.primary = source.primaryCdnSources
                .map(mapCdnSource).toTypedArray()

        // Missing backup sources become an empty array
        v4CdnSources.backup = (source.backupCdnSources ?: emptyList()).map(mapCdnSource)
                .toTypedArray()

        v4VideoSource.cdnSources = v4CdnSources
      }

      return@map v4VideoSource
    }.toTypedArray()
  }

  private fun parseDataSources(): List<DataSource> {
    val sources = builder.dataSources
    // Data sources keep their order and come back as a List, while video sources become an array.
    return sources.map {
      val dataSource = DataSource()
      dataSource.url = it.url
      dataSource.updateInterval = it.updateInterval
      dataSource.name = it.name
      return@map dataSource
    }
  }

  @Throws(LeapConfigException::class)
  private fun parseEventConfig(): EventConfig {
    // A builder without an event config fails the whole parse here.
    val leapConfigEventConfig = builder.eventConfig
            ?: throw LeapConfigException("Could not ")

    val eventConfig = EventConfig()
    eventConfig.eventTitle = leapConfigEventConfig.title
    eventConfig.resourceId = leapConfigEventConfig.resourceId
    eventConfig.sport = leapConfigEventConfig.sport
    return eventConfig
  }

}
