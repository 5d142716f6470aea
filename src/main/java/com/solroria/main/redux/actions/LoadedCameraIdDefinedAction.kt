/*
 * Carries a tokenId with an optional ReTime programTime that may be null.
 */
package com.solroria.main.redux.actions

import com.solroria.common.time.ReTime

import org.rekotlin.Action

class LoadedCameraIdDefinedAction(val tokenId: String, val programTime: ReTime?): Action
