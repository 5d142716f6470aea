/*
 * Bundles a viewerId, Leap and Resource into one action, all of them non-null.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap

import org.rekotlin.Action

class LeapUpdatedAction(val viewerId: String, val leap: Leap, val resource: Resource): Action
