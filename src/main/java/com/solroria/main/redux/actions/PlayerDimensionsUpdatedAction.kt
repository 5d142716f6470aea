/*
 * The size of the player view, in pixels.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PlayerDimensionsUpdatedAction(val width: Int, val height: Int): Action
