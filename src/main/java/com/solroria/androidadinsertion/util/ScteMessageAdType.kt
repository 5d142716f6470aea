/*
 * Translates SCTE-35 segmentation identifiers and string names into five ad-type categories, each
 * carrying a string name. withId folds each start/end pair of segmentation type ids into one
 * category and resolves it through withType, so both lookups agree on the string names.
 */
package com.solroria.androidadinsertion.util

import com.solroria.scte35.SegmentationType

enum class ScteMessageAdType(val type: String) {
    AdBreak("adBreak"),
    ProviderAdvertisement("providerAdvertisement"),
    ProviderPlacementOpportunity("providerPlacementOpportunity"),
    DistributorAdvertisement("distributorAdvertisement"),
    DistributorPlacementOpportunity("distributorPlacementOpportunity")

    ;

    companion object {
        /**
         * Matches the exact, case-sensitive string name against each entry's type; any other
         * string, such as "AdBreak", returns null.
         */
        fun withType(type: String) : ScteMessageAdType? {
            return when (type) {
                AdBreak.type -> AdBreak
                ProviderAdvertisement.type -> ProviderAdvertisement
                ProviderPlacementOpportunity.type -> ProviderPlacementOpportunity
                DistributorAdvertisement.type -> DistributorAdvertisement
                DistributorPlacementOpportunity.type -> DistributorPlacementOpportunity
                else -> null
            }
        }

        /**
         * A start id and its matching end id give the same category, so the result does not tell a
         * break's start from its end; ids outside these ten return null.
         */
        fun withId(id: Int) : ScteMessageAdType? {
            return when (id) {
                SegmentationType.BreakStart.id, SegmentationType.BreakEnd.id -> withType(AdBreak.type)
                SegmentationType.ProviderAdvertisementStart.id, SegmentationType.ProviderAdvertisementEnd.id -> withType(ProviderAdvertisement.type)
                SegmentationType.DistributorAdvertisementStart.id, SegmentationType.DistributorAdvertisementEnd.id -> withType(DistributorAdvertisement.type)
                SegmentationType.ProviderPlacementOpportunityStart.id, SegmentationType.ProviderPlacementOpportunityEnd.id -> withType(ProviderPlacementOpportunity.type)
                SegmentationType.DistributorPlacementOpportunityStart.id, SegmentationType.DistributorPlacementOpportunityEnd.id -> withType(DistributorPlacementOpportunity.type)
                else -> null
            }
        }
    }
}
