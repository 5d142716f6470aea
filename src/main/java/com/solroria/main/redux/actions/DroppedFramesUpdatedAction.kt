/*
 * Carries a droppedFrames Int as an action payload, with no range check.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class DroppedFramesUpdatedAction(val droppedFrames: Int): Action
