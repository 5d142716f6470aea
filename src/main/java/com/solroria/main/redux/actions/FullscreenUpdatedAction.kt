/*
 * Carries the fullscreen Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class FullscreenUpdatedAction(val fullscreen: Boolean): Action
