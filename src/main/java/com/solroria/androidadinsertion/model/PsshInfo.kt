package com.solroria.androidadinsertion.model

/**
 * All four fields are fixed at construction; the private setters keep them read-only from outside.
 */
class PsshInfo {
    /**
     * The cmsId field of a PsshData object.
     */
    var companyId: String
        private set

    /**
     * The assetId field of a PsshData object.
     */
    var assetId: String
        private set

    /**
     * Counter of a PsshData object.
     */
    var counter: String
        private set

    /**
     * This field is used by the MPEG Common Encryption specification.
     */
    var keyId: String
        private set

    /**
     * No checks are made here; empty strings are stored as they are.
     */
    constructor(companyId: String, assetId: String, counter: String, keyId: String) {
        this.companyId = companyId
        this.assetId = assetId
        this.counter = counter
        this.keyId = keyId
    }


    /**
     * Prints the key id in full, so this string carries whatever the key id holds.
     */
    override fun toString(): String {
        return "companyId = $companyId, assetId = $assetId, counter = $counter, keyId = $keyId"
    }
}
