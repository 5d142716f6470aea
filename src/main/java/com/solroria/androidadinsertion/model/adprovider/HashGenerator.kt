package com.solroria.androidadinsertion.model.adprovider

/**
 * Gives the random-looking but stable numbers of an ad request (pvrn, vprn): its hash code
 * depends only on the id and the optional user id it is built from.
 */
data class HashGenerator @JvmOverloads constructor(val id: String?, val userId: String? = null)
