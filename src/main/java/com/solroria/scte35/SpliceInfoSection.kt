/*
 * Returns the section's first descriptor, or null when the descriptors are null or empty.
 */
package com.solroria.scte35

fun SpliceInfoSection.firstDescriptor(): SpliceDescriptor? {
    val list = this.descriptors
    return if (list != null && list.size > 0) list[0] else null
}
