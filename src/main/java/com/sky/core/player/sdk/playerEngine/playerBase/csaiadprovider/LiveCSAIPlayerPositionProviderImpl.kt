/*
 * Reads the player's position by switching to the given scope's coroutine context, suspending the
 * caller until ObtainPlayerPositionBlock returns, and passes its nullable result straight through.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider

import com.comcast.helio.api.HelioVideoEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class LiveCSAIPlayerPositionProviderImpl(
    private val mainThreadCoroutineScope: CoroutineScope,
) : LiveCSAIPlayerPositionProvider {

    override suspend fun obtainPlayerPosition(player: HelioVideoEngine): Long? {
        return withContext(mainThreadCoroutineScope.coroutineContext) {
            ObtainPlayerPositionBlock(player = player).invoke()
        }
    }
}
