/*
 * Serializable record of an optional index list and a fingerprint, filled by Gson from the JSON
 * keys idxs and fingerprint.
 */
package com.solroria.androidadinsertion.model.leap

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FragSchema(
    @SerializedName("idxs")
    val indices: List<Int>?,

    @SerializedName("fingerprint")
    val fingerprint: String
): Serializable {

    /**
     * Builds a two-line summary; null indices print as the text null.
     */
    override fun toString(): String {
        return """
            Indices = $indices,
            fingerprint = $fingerprint
        """.trimIndent()
    }
}
