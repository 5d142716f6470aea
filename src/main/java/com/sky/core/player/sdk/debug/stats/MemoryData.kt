/*
 * Groups system, Java and native MemoryInfo readings and derives an app figure by summing Java and
 * native. Equality, hash and string use only the three inputs, since app follows from them.
 */
package com.sky.core.player.sdk.debug.stats

class MemoryData(
    private val system: MemoryInfo,
    val java: MemoryInfo,
    val native: MemoryInfo
) : Data() {

    /**
     * For example, Java used 40 and native used 60 give app used 100.
     */
    val app: MemoryInfo =
        MemoryInfo(java.total + native.total, java.used + native.used)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MemoryData) return false

        if (system != other.system) return false
        if (java != other.java) return false
        if (native != other.native) return false

        return true
    }

    override fun hashCode(): Int {
        var result = system.hashCode()
        result = 31 * result + java.hashCode()
        result = 31 * result + native.hashCode()
        return result
    }

    override fun toString(): String =
        "MemoryData(system=$system, java=$java, native=$native)"
}
