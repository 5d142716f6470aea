/*
 * Carries a read-only segmentToMapTag map keyed by segment string.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class MapTagsDefinedAction(
    val segmentToMapTag: Map<String, String>
): Action
