/*
 * One segmentation UPID: its type code and raw bytes. Type lists the upid types in the order of
 * their codes, so a type's ordinal is its segmentation_upid_type value.
 */
package com.solroria.scte35

class UPID(val type: Int, val bytes: ByteArray) {

    enum class Type {
        NotUsed, User, ISCI, AdID, UMID, ISANDeprecated, ISAN, TID, TI, ADI, EIDR, ATSC, MPU, MID, ADS, URI, UUID
    }

    fun UTF8String(): String = String(bytes, Charsets.UTF_8)

    override fun toString(): String = "UPID(type=$type, ${UTF8String()})"
}
