/*
 * The services a caller-supplied obfuscated persona id is meant for (the key it is bound under).
 */
package com.sky.core.player.addon.common.data

enum class ObfuscatedPersonaId { Adobe, Freewheel }
