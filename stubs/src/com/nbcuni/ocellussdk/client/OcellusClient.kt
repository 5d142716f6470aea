// Stand-in for the Ocellus analytics SDK (not served): the client that queues a session's events for
// the Ocellus collector. Nothing is sent: each client keeps its session's events in memory, in
// order, as text ("sessionStarted ...", then each event message), and ignores events outside a session.
package com.nbcuni.ocellussdk.client

import android.content.Context
import com.nbcuni.ocellussdk.data.OcellusConfiguration
import com.nbcuni.ocellussdk.messages.ocellus.common.v1.Timestamp
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SessionStarted
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.App
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Asset
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Device
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.EventType

/** The version of this SDK build. */
fun getVersion(): String = "0.0.0-stand-in"

fun getUnixTimeStamp(): Timestamp = Timestamp(System.currentTimeMillis().toULong())

enum class EventStorageType { IN_DATABASE, IN_MEMORY }

/** The collector a client reports to. */
sealed class OcellusEnv {
    object IntNtf : OcellusEnv()
    object Int : OcellusEnv()
    object Prod : OcellusEnv()
    data class Local(val url: String) : OcellusEnv()
}

class OcellusClient(
    val context: Context,
    val configuration: OcellusConfiguration,
    val storageType: EventStorageType,
) {
    private val recorded = mutableListOf<String>()
    private var inSession = false

    init {
        synchronized(created) { created.add(this) }
    }

    /** The session's events as text, oldest first. */
    val events: List<String> get() = synchronized(recorded) { recorded.toList() }

    fun startSession(app: App, device: Device, sessionStarted: SessionStarted, asset: Asset, tags: Map<String, String>) {
        synchronized(recorded) {
            recorded.clear()
            inSession = true
            recorded.add("sessionStarted ${configuration.header.sessionId} ${asset.title}")
        }
    }

    fun updateAsset(asset: Asset) = record("asset ${asset.title}")

    fun logEvent(eventType: EventType) = record(eventType.event.toString())

    fun endSession() {
        record("sessionEnded")
        synchronized(recorded) { inSession = false }
    }

    private fun record(text: String) {
        synchronized(recorded) { if (inSession) recorded.add(text) }
    }

    companion object {
        private val created = mutableListOf<OcellusClient>()

        /** The clients made so far, oldest first. */
        fun createdClients(): List<OcellusClient> = synchronized(created) { created.toList() }
    }
}
