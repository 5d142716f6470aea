/*
 * Models a companion-ads group: the constructor turns the "required" attribute into a Requirement,
 * and the companion creatives are assigned to companions afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastCompanionAds(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        CompanionAds("CompanionAds")
    }

    enum class Attributes(val key: String) {
        Required("required")
    }

    /**
     * Value of the companion ads "required" attribute; unknown values are rejected.
     */
    enum class Requirement {
        All,
        Any,
        None;

        companion object {
            /**
             * Matching ignores case, so "ALL" gives All; a missing attribute arrives as null
             * and gives None.
             */
            fun fromString(str: String?): Requirement {
                return when (str?.lowercase()) {
                    null -> None
                    "all" -> All
                    "any" -> Any
                    "none" -> None
                    else -> throw IllegalArgumentException("Unknown VastCompanionAds.Requirement: $str")
                }
            }
        }
    }

    val required: Requirement = Requirement.fromString(attributeList[Attributes.Required.key])
    var companions: Array<VastCompanionCreative> = arrayOf()
}
