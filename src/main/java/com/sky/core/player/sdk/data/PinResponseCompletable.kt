/*
 * Given to the app with a PIN request (SessionEventListener.onPinRequired): the app answers once,
 * with the PIN the user entered, with a cancel, or with an error that ends the session.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.exception.PlayerError

class PinResponseCompletable(
    val submitPin: (String) -> Unit,
    val cancel: () -> Unit,
    val onError: (PlayerError) -> Unit,
)
