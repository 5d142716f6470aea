/*
 * Walks every byte of a packet chunk by chunk through ktor's internal head-buffer calls, passing
 * each byte to block in order.
 */
package com.sky.core.player.addon.common.internal.util.extensions

import io.ktor.utils.io.core.internal.DangerousInternalIoApi
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.core.internal.completeReadHead
import io.ktor.utils.io.core.internal.prepareReadFirstHead
import io.ktor.utils.io.core.internal.prepareReadNextHead

/**
 * Loop over all bytes in this packet.
 */
@OptIn(DangerousInternalIoApi::class)
internal fun ByteReadPacket.forEach(block: (Byte) -> Unit) {
    // An empty packet yields no first head, so block is never called.
    var current: ChunkBuffer = prepareReadFirstHead(1) ?: return

    var success = true
    try {
        while (true) {
            while (current.writePosition > current.readPosition) {
                block(current.readByte())
            }

            // Cleared while the current chunk is handed to prepareReadNextHead, so the finally
            // block never completes a chunk already passed on; a null next head ends the loop.
            success = false

            current = prepareReadNextHead(current) ?: break
            success = true
        }
    } finally {
        // Also runs when block throws, because success is still true inside the inner loop.
        if (success) {
            completeReadHead(current)
        }
    }
}
