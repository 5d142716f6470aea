/*
 * The format of a text track: subtitles (WebVTT, TTML) or broadcast captions.
 */
package com.sky.core.player.addon.common.data.track

enum class CommonTextTrackFormat { WEBVTT, TTML, CEA_608, CEA_708, UNKNOWN }
