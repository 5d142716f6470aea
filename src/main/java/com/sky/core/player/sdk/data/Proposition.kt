package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.factory.AppConfiguration

/** The product the SDK plays for (one type with the addons' AppConfiguration.Proposition). */
typealias Proposition = AppConfiguration.Proposition
