package com.ralrazo.models

/**
 * Persisted form of an [EventTag], with colours stored as hex strings.
 */
data class EventTagRecord(
    val id: String,
    val name: String,
    val lightModeColourHex: String,
    val darkModeColourHex: String,
)
