/*
 * Models one creative. The constructor reads id, adId, sequence and apiFramework from the
 * attribute map. The linear, non-linear, companion, universal ad id and extension children are
 * assigned afterwards and stay null or empty when the creative lacks them. The nested
 * VastTrackable and VastClick interfaces give creative types a shared shape for click and tracking
 * data, as VastCompanionCreative and VastCompanionClickTracking implement them.
 */
package com.solroria.videoadvertising.vast.models

class VastCreative(attributeList: HashMap<String, String>) {
    interface VastTrackable {
        var clicks: Array<VastClick>
        var trackingEvents: Array<VastTrackingEvent>
    }

    interface VastClick {
        val id: String?
        var url: String?
    }

    enum class VastBeaconTypes(val type: String)
    {
        Impression("impression"),
        Error("error"),
        Click("click");
    }

    // -------------------------------------------------------------------------------------------
    // ---------------------------------------------- Elements -----------------------------------
    // -------------------------------------------------------------------------------------------

    enum class Elements(val elementName: String)  {
        Creative("Creative"),
        CreativeExtensions("CreativeExtensions"),
        NonLinearAds("NonLinearAds");
    }

    // -------------------------------------------------------------------------------------------
    // ---------------------------------------- Creative Elements --------------------------------

    enum class CreativeTypes(val creativeType: String) {
        Linear("linear"),
        NonLinear("nonlinear"),
        Companion("companion");
    }

    // -------------------------------------------------------------------------------------------
    // ------------------------------------------ Attributes -------------------------------------

    enum class Attributes  (val key:String) {
        Id("id"),
        AdId("adId"),
        Sequence("sequence"),
        ApiFramework("apiFramework");
    }

    // -------------------------------------------------------------------------------------------
    // --------------------------------------------- Data ----------------------------------------

    val id: String? = attributeList[Attributes.Id.key]
    val adId: String? = attributeList[Attributes.AdId.key]
    /**
     * Stays null when absent; "2" parses to 2, and non-numeric text throws NumberFormatException
     * from the constructor.
     */
    val sequence: Int? = attributeList[Attributes.Sequence.key]?.toInt()
    val apiFramework: String? = attributeList[Attributes.ApiFramework.key]

    /**
     * These are independent fields, so nothing here stops linear, nonLinearAds and companionAds
     * from all being set on one instance.
     */
    var companionAds: VastCompanionAds? = null
    var linear: VastLinearCreative? = null
    var nonLinearAds: VastNonLinearAdsCreative? = null
    var universalAdId: VastUniversalAdId? = null
    var creativeExtensions: Array<VastCreativeExtension> = arrayOf()
}
