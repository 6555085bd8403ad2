package com.ralrazo.models

/**
 * Which of a series' defaults are switched off, stored as `;`-joined ids. [encode] drops blank
 * ids, sorts the rest and gives null when none are left.
 */
object DisabledDefaultAlerts {
    /**
     * Sorting gives one text per set, so {b, a} encodes to "a;b".
     */
    fun encode(ids: Set<String>): String? =
        ids.filter { it.isNotBlank() }.sorted().joinToString(";").takeIf { it.isNotEmpty() }

    /**
     * Null or blank-only text gives an empty set; "a;;b" gives {a, b}.
     */
    fun decode(text: String?): Set<String> =
        text?.split(';')?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
}
