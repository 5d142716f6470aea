// Stand-in for the Ocellus analytics SDK (not served): a message's time, as the player SDK's Ocellus addon builds it.
package com.nbcuni.ocellussdk.messages.ocellus.common.v1

/** Milliseconds since the epoch. */
data class Timestamp(val millis: ULong)
