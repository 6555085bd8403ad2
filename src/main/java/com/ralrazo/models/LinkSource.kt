/*
 * Pairs each place a meeting link can come from with a human-readable label.
 */
package com.ralrazo.models

/** Where a link was found. */
enum class LinkSource(val label: String) {
    USER("Added by you"),
    DESCRIPTION("Found in the description"),
    LOCATION("Found in the location"),
    URL("Found in the event's address"),
    CONFERENCE("Found in the meeting details")
}
