/*
 * An addon failed to start its part of a session.
 */
package com.sky.core.player.addon.common.error

enum class AddonSessionCreationError { ERRORED }
