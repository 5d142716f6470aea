/*
 * Holds four string values taken straight from the constructor.
 */
package com.solroria.main.model

class PsshInfo(companyId: String, assetId: String, counter: String, keyId: String) {

    val companyId: String = companyId
    val assetId: String = assetId
    val counter: String = counter
    val keyId: String = keyId

    override fun toString(): String {
        // Fields appear in constructor order, e.g. "companyId = a, assetId = b, counter = c, keyId
        // = d".
        val builder = StringBuilder()
        builder.append("companyId = ").append(companyId).append(", assetId = ").append(assetId)
            .append(", counter = ").append(counter).append(", keyId = ").append(keyId)

        return builder.toString()
    }
}
