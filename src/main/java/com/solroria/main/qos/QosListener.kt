/*
 * Callback contract through which player, ad and config events reach the QoS panel layer: panel
 * setup and show/hide, ad break and ad progress, bitrate, buffering, errors, timing, and identity
 * values such as pid, device IP and source URL.
 */
package com.solroria.main.qos

import com.solroria.adinsertion.qos.QosPanel
import com.solroria.common.models.EventStatusType
import com.solroria.common.time.ReTime

interface QosListener {

    fun initializeQosPanel(qos: QosPanel?)
    fun onAdBreakStartedEvent(numberOfAdsInBreak: Int, numberOfAdBreaks: Int, seq: Int)
    fun onAdBreakCompleteEvent()
    fun onAdStartedEvent(currentSequence: Int, url: String)
    fun onBitrateChanged(bitrate: Int)
    fun onReBufferTime(reBufferTime: ReTime)
    fun onReBufferCount(bufferCount: Int)
    fun onCurrentBufferChanged(currentBuffer: Long)
    fun onErrorCode(errorCode: Int)
    fun onStartTimeUpdated(startTime: ReTime)
    fun onCurrentTimeChanged(currentTime: ReTime)
    fun onDurationChanged(duration: ReTime)
    fun onPidChanged(pid: String)
    fun onDeviceIpChanged(deviceIp: String)
    fun onSourceUrlChanged(sourceUrl: String)
    fun onLeapChanged(eventStatus: EventStatusType)
    /**
     * Carries no count, so implementers keep their own tally.
     */
    fun onDiscontinuityCountedEvent()
    fun onEmptyVastEvent()
    fun onProgramDateTimeChanged(programDateTime: ReTime)
    fun showPanel()
    fun hidePanel()
    fun setVersion()
    
}
