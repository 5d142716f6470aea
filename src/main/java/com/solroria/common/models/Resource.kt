/*
 * The serializable base for resources, which extends PlayerVars with a vmapCached flag that starts
 * false.
 */
package com.solroria.common.models

import java.io.Serializable

open class Resource : PlayerVars(), Serializable {
    var vmapCached = false
}
