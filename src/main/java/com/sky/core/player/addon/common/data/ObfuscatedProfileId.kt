/*
 * The services a caller-supplied obfuscated profile id is meant for (the key it is bound under).
 */
package com.sky.core.player.addon.common.data

enum class ObfuscatedProfileId { Adobe, Conviva, Freewheel, MParticle }
