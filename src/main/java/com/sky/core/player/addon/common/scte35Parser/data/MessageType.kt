/*
 * The splice command of an SCTE-35 message (splice_command_type).
 */
package com.sky.core.player.addon.common.scte35Parser.data

enum class MessageType(val commandType: Int) {
    SPLICE_NULL(0x00),
    SPLICE_SCHEDULE(0x04),
    SPLICE_INSERT(0x05),
    TIME_SIGNAL(0x06),
    BANDWIDTH_RESERVATION(0x07),
    PRIVATE_COMMAND(0xFF),
    ;

    companion object {
        /** Null for a command type the standard does not define. */
        fun fromCommandType(commandType: Int): MessageType? = values().firstOrNull { it.commandType == commandType }
    }
}
