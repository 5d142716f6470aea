/*
 * Which ad service the video ads configuration is asked for; the identifier goes in the request.
 */
package com.sky.core.player.addon.common.data

enum class VACVariant(val identifier: String) { MediaTailor("mediatailor") }
