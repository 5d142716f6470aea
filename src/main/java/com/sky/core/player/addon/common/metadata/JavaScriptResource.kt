/*
 * The verification script of a VAST ad verification: its URL and attributes as read.
 */
package com.sky.core.player.addon.common.metadata

class JavaScriptResource {
    var jsUrl: String? = null
    var apiFramework: String? = null
    var browserOptional: String? = null
}
