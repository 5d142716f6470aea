package com.solroria.androidadinsertion.model

/**
 * The cue identifiers of an ad cue: its cue type ("standard", "affiliate", ...) and one key/value
 * pair for the ad request. Built from a CueData or LegacyCaid (decoded JSON), or from UPID text
 * that starts with "cuetype", read as name=value fields split by '&', ';', ',' or '|' with the
 * names matched in any case (for example "cuetype=affiliate&key=station&value=K").
 */
data class CAID(
    val cueType: String?,
    val key: String?,
    val value: String?
) {
    constructor(cueData: CueData) : this(cueData.cueType, cueData.key, cueData.value)

    constructor(legacyCaid: LegacyCaid) : this(legacyCaid.cueType, legacyCaid.key, legacyCaid.value)

    constructor(text: String) : this(field(text, "cuetype"), field(text, "key"), field(text, "value"))

    private companion object {
        fun field(text: String, name: String): String? =
            text.split('&', ';', ',', '|')
                .map { it.split('=', ':', limit = 2) }
                .firstOrNull { it.size == 2 && it[0].trim().equals(name, ignoreCase = true) }
                ?.get(1)?.trim()
    }
}
