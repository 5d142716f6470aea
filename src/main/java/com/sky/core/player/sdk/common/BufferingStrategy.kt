/*
 * The buffer sizing a session asks the engine for: tuned for live or for VOD playback.
 */
package com.sky.core.player.sdk.common

enum class BufferingStrategy { Live, Vod }
