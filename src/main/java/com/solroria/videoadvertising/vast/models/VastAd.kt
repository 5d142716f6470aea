/*
 * Models one ad. The constructor reads id, sequence, conditionalAd and adType from the attribute
 * map, while the child content (title, creatives, wrapper, impressions and so on) is assigned
 * afterwards through mutable fields. Element and attribute enums hold the exact tag and key
 * strings to match.
 */
package com.solroria.videoadvertising.vast.models

class VastAd(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Ad("Ad"),
        InLine("InLine"),
        AdTitle("AdTitle"),
        AdServingId("AdServingId"),
        Description("Description"),
        Error("Error"),
        AdVerifications("AdVerifications"),
        Creatives("Creatives"),
        Extensions("Extensions"),
        Expires("Expires")
    }

    enum class Attributes(val key: String) {
        Id("id"),
        Sequence("sequence"),
        ConditionalAd("conditionalAd"),
        AdType("adType")
    }

    /**
     * Stays Undetermined until other code assigns Inline or Wrapper.
     */
    enum class Type {
        Inline, Wrapper, Undetermined
    }

    enum class AdType {
        Video, Audio, Hybrid;

        companion object {
            /**
             * Matches exactly and with case: "audio" gives Audio, but "Audio", null or an unknown
             * value all fall back to Video.
             */
            fun fromString(str: String?): AdType {
                return when(str) {
                    "hybrid" -> Hybrid
                    "audio" -> Audio
                    else -> Video
                }
            }
        }
    }

    var adServingId: String = ""
    var adSystem: VastAdSystem? = null
    var adTitle: String? = null
    var impressions: Array<VastImpression> = arrayOf()
    var adVerifications: Array<VastAdVerification> = arrayOf()
    var errors: Array<String> = arrayOf()
    var type: Type = Type.Undetermined
    var creatives: Array<VastCreative> = arrayOf()
    var wrapper: VastWrapper? = null
    var pricing: VastPricing? = null
    var extensions: Array<VastExtension> = arrayOf()
    var advertiser: VastAdvertiser? = null
    var blockedAdCategories: VastBlockedAdCategories? = null
    var viewableImpression: VastViewableImpression? = null
    var adCategories: Array<VastAdCategory> = arrayOf()
    var surveys: Array<VastSurvey> = arrayOf()
    var expires: Int? = null
    var description : String? = null

    /**
     * A missing id gives an empty string.
     */
    val id = attributeList[Attributes.Id.key] ?: ""
    /**
     * A missing attribute gives null, but a non-integer such as "1.5" makes toInt throw, which
     * fails the whole constructor.
     */
    val sequence = attributeList[Attributes.Sequence.key]?.toInt()
    /**
     * A missing attribute gives null; any present value other than "true" in some case (for
     * example "yes") gives false.
     */
    val conditionalAd = attributeList[Attributes.ConditionalAd.key]?.toBoolean()
    val adType = AdType.fromString(attributeList[Attributes.AdType.key])
}
