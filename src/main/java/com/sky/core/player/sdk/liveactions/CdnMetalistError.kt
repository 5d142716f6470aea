package com.sky.core.player.sdk.liveactions

/** Why the CDN metalist could not be had (see toCommonPlayerError in CdnMetalistErrorKt). */
internal sealed interface CdnMetalistError

/** Every CDN was tried and none answered. */
internal object CdnMetalistCdnsExhausted : CdnMetalistError
