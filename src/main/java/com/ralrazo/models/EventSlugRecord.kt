package com.ralrazo.models

/**
 * Persisted record for an event slug.
 */
data class EventSlugRecord(
    val slug: String,
    val secondaryColourHex: String,
    val lastOccurrenceDateStr: String?,
    val renameHistoryJson: String,
)
