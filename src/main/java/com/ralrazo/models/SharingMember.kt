/*
 * Holds one sharing member's details and derives an initial letter from the display name.
 */
package com.ralrazo.models

data class SharingMember(
    val memberId: String,
    val displayName: String,
    val colourId: String,
    val isSelf: Boolean = false,
    val addedAtEpochMillis: Long = 0L,
) {
    /**
     * An empty displayName yields '?'; otherwise its first character is uppercased.
     */
    val initial: Char get() = displayName.firstOrNull()?.uppercaseChar() ?: '?'
}
