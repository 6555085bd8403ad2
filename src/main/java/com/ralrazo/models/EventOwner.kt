package com.ralrazo.models

/**
 * Who owns an event: the owning member, their display name, and whether they are a co-device.
 */
data class EventOwner(
    val memberId: String,
    val displayName: String,
    val isCoDevice: Boolean = false,
) {
    /**
     * An empty display name gives '?' rather than failing.
     */
    val initial: Char get() = displayName.firstOrNull()?.uppercaseChar() ?: '?'
}
