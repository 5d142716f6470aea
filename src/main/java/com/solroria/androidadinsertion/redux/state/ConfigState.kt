/*
 * Immutable ReKotlin state holding the configured resource, leap and player variables.
 */
package com.solroria.androidadinsertion.redux.state

import com.solroria.common.models.PlayerVars
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap

import org.rekotlin.StateType

/**
 * Resource and leap default to null; playerVars always defaults to a fresh instance.
 */
data class ConfigState(
  val resource: Resource? = null,
  val leap: Leap? = null,
  val playerVars: PlayerVars = PlayerVars()
): StateType
