/*
 * Written from its caller (PlayerEngineItemImpl.start): builds the engine's component factory for
 * a session from the player settings made for it.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.api.player.PlayerSettings
import com.sky.core.player.sdk.data.SessionOptions

class PlayerComponentFactoryCreator {
    fun createPlayerComponentFactory(sessionOptions: SessionOptions, playerSettings: PlayerSettings): BasePlayerComponentFactory =
        BasePlayerComponentFactory(playerSettings)
}
