/*
 * Maps device categories to the device-group codes used in the request.
 */
package com.solroria.main.ads.adapters

enum class NielsenDeviceGroup(val device: String) {
    PHONE("PHN"),
    TABLET("TAB"),
    TV("")
    ;
}
