/*
 * Redux action carrying a new volume value as a Float.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class VolumeUpdatedAction(
    val volume: Float

) : Action
