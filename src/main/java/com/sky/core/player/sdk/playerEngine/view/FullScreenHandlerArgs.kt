/*
 * Carries a view, its host activity and a full-screen-change callback together.
 */
package com.sky.core.player.sdk.playerEngine.view

import android.app.Activity
import android.view.View

internal data class FullScreenHandlerArgs(val view: View?, val parentActivity: Activity?, val onFullScreenChanged: (Boolean) -> Unit)
