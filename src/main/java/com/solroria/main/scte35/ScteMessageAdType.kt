/*
 * Maps ad category names and SCTE-35 segmentation type ids onto five ad categories. withType finds
 * an entry by its exact string, and withId sends each start and end segmentation id to the same
 * category through withType, so a break start and a break end both give AdBreak. Unknown strings
 * and ids give null.
 */
package com.solroria.main.scte35

import com.solroria.scte35.SegmentationType

enum class ScteMessageAdType(val type: String) {
  AdBreak("adBreak"),
  ProviderAdvertisement("providerAdvertisement"),
  ProviderPlacementOpportunity("providerPlacementOpportunity"),
  DistributorAdvertisement("distributorAdvertisement"),
  DistributorPlacementOpportunity("distributorPlacementOpportunity");

  companion object {
    fun withType(type: String): ScteMessageAdType? = when (type) {
      AdBreak.type -> AdBreak
      ProviderAdvertisement.type -> ProviderAdvertisement
      ProviderPlacementOpportunity.type -> ProviderPlacementOpportunity
      DistributorAdvertisement.type -> DistributorAdvertisement
      DistributorPlacementOpportunity.type -> DistributorPlacementOpportunity
      else -> null
    }

    fun withId(id: Int): ScteMessageAdType? = when (id) {
      SegmentationType.BreakStart.id, SegmentationType.BreakEnd.id -> withType(AdBreak.type)
      SegmentationType.ProviderAdvertisementStart.id, SegmentationType.ProviderAdvertisementEnd.id -> withType(ProviderAdvertisement.type)
      SegmentationType.DistributorAdvertisementStart.id, SegmentationType.DistributorAdvertisementEnd.id -> withType(DistributorAdvertisement.type)
      SegmentationType.ProviderPlacementOpportunityStart.id, SegmentationType.ProviderPlacementOpportunityEnd.id -> withType(ProviderPlacementOpportunity.type)
      SegmentationType.DistributorPlacementOpportunityStart.id, SegmentationType.DistributorPlacementOpportunityEnd.id -> withType(DistributorPlacementOpportunity.type)
      else -> null
    }
  }
}
