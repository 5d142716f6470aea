/*
 * Models one verification entry: vendor comes from attributes, and the resources, parameters and
 * tracking events are assigned after construction.
 */
package com.solroria.videoadvertising.vast.models

class VastAdVerification(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Verification("Verification"),
        TrackingEvents("TrackingEvents"),
        JavaScriptResource("JavaScriptResource"),
        ExecutableResource("ExecutableResource")
    }

    enum class Attributes(val key: String) {
        Vendor("vendor")
    }

    /**
     * Null when the vendor attribute is absent.
     */
    val vendor: String? = attributeList[Attributes.Vendor.key]
    /**
     * Both resource arrays start empty, so a verification with no resources has empty arrays
     * rather than null.
     */
    var javaScriptResources: Array<VastResource> = arrayOf()
    var executableResources: Array<VastResource> = arrayOf()
    /**
     * Null until a parameters element is assigned.
     */
    var verificationParameters: VastAdVerificationParameters? = null
    var trackingEvents: Array<VastTrackingEvent> = arrayOf()
}
