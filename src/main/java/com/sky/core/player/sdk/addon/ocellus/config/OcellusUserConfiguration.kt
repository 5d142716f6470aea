/*
 * Immutable pair of profile and persona identifiers handed to every SDK wrapper.
 */
package com.sky.core.player.sdk.addon.ocellus.config

data class OcellusUserConfiguration(val profileId: String, val personaId: String)
