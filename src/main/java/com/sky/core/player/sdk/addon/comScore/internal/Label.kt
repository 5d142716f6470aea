/*
 * The comScore streaming labels the addon sets: each constant carries the label key sent to the
 * comScore SDK (Metadata.toNative maps a constant to its key). Keys are comScore's documented
 * streaming-tag labels ("ns_st_*", "c3"/"c4"/"c6", "cs_ucfr"); where the code gives no key and
 * none is documented for the field, the constant's own name is the key.
 */
package com.sky.core.player.sdk.addon.comScore.internal

enum class Label(val label: String) {
    ContentId("ns_st_ci"),
    ProgramTitle("ns_st_pr"),
    ProgramId("ns_st_tpr"),
    EpisodeTitle("ns_st_ep"),
    SeasonNumber("ns_st_sn"),
    EpisodeNumber("ns_st_en"),
    AssetLength("ns_st_cl"),
    PublisherBrand("ns_st_pu"),
    ContentGenre("ns_st_ge"),
    StationTitle("ns_st_st"),
    DigitalAirdate("ns_st_ddt"),
    TVAirdate("ns_st_tdt"),
    CompleteEpisodeFlag("ns_st_ce"),
    AdvertisementLoadFlag("ns_st_ia"),
    FeedType("ns_st_ft"),
    VideoMetrixDictC3("c3"),
    VideoMetrixDictC4("c4"),
    VideoMetrixDictC6("c6"),
    AdvertisingTrackingUserConsent("cs_ucfr"),
    PlatformName("PlatformName"),
    PlatformVersion("PlatformVersion"),
    DeviceModel("DeviceModel"),
    PublisherSpecificUniqueDeviceId("PublisherSpecificUniqueDeviceId"),
    AdCreativeID("AdCreativeID"),
    AdPlacementID("AdPlacementID"),
    AdServerCampaign("AdServerCampaign"),
    AdTagUrl("AdTagUrl"),
}
