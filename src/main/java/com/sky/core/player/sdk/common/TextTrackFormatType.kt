/*
 * Which subtitle tracks a session prefers: WebVTT side-loaded text, CEA captions in the video, or
 * either (HYBRID, the default).
 */
package com.sky.core.player.sdk.common

enum class TextTrackFormatType { WEBVTT, CEA, HYBRID }
