/*
 * The content protection a playout response asks for.
 */
package com.sky.core.player.addon.common.playout

enum class CommonDrmType { None, Widevine, PlayReady, VGC, FairPlay }
