/*
 * A Resource whose leapUrl fills {PID} and {PLATFORM} in a template each time it is read.
 */
package com.solroria.common.models

class PidResource(var pid: String, private val leapUrlBase: String) : Resource() {
    val leapUrl: String
        get() = leapUrlBase.replace("{PID}", pid).replace("{PLATFORM}", platform)
}
