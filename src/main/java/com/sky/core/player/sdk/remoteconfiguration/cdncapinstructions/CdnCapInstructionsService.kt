/*
 * Polls the CDNs for their coordinated cap instructions while a session plays.
 */
package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.data.CdnCapInstructionsData

interface CdnCapInstructionsService {
    fun startPoll(cdnEndPoints: List<OVP.Cdn>, onData: (CdnCapInstructionsData?) -> Unit)

    fun endPoll()

    fun setCurrentCdnUrl(cdnUrl: String)
}
