/*
 * Collects the distinct ID values of SpliceOut CUE lines in order of first appearance. It returns
 * the given id's position in that list, or null if the id is absent.
 */
package com.solroria.adinsertion.components.ads.live

import java.util.LinkedList

internal class CpsqCalculator(private val playlist: String, private val id: String?) {
    fun calculateCpsq(): Long? {
        val idList: MutableList<String> = LinkedList<String>()
        for (line in playlist.lines()) {
            if (line.contains("EXT-X-CUE") && line.contains("ID") && line.contains("SpliceOut")) {
                try {
                    val idIndex = line.indexOf("ID=")
                    require(idIndex >= 0) { "No ID= attribute" }
                    val startIndex = idIndex + 3
                    // With no comma after ID=, endIndex is -1 and substring throws; the catch
                    // prints the error and skips the line.
                    val endIndex = line.indexOf(",", startIndex)
                    val idString = line.substring(startIndex, endIndex)
                    if (!idList.contains(idString)) {
                        idList.add(idString)
                    }
                } catch (ex: Exception) {
                    println(ex)
                }
            }
        }
        return if (!idList.contains(id)) {
            null
        } else idList.indexOf(id).toLong()
    }
}
