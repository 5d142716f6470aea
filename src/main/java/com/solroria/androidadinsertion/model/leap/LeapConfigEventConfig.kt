/*
 * Event title, resource id and sport, set through LeapConfigBuilder.withEventConfig.
 */
package com.solroria.androidadinsertion.model.leap

class LeapConfigEventConfig(
        val title: String,
        val resourceId: String,
        val sport: String
)
