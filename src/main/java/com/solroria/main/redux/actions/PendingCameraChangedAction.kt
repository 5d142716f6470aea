/*
 * Carries an isChanged Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PendingCameraChangedAction(val isChanged: Boolean): Action
