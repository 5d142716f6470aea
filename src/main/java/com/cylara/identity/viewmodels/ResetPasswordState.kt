package com.cylara.identity.viewmodels

import com.cylara.identity.coordinators.ResetPasswordError
import com.cylara.identity.state.State

/** Sending the reset e-mail: idle, loading, sent, or failed with a [ResetPasswordError]. */
typealias ResetPasswordState = State<Unit, ResetPasswordError>

/** The typed address: Success when it looks like an e-mail address, Error when not. */
typealias EmailState = State<Unit, Unit>
