package com.ralrazo.models

/** A phone number, with an optional friendly name. */
data class PhoneNumber(
    val id: String,
    val number: String,
    val name: String = ""
) {
    /** A human title for this contact — the name when one is known, otherwise the raw number. */
    val displayName: String
        get() = if (name.isBlank()) number else name
}
