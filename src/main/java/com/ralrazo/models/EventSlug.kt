package com.ralrazo.models

import com.ralrazo.ui.colours.Colour
import kotlinx.datetime.LocalDate

data class EventSlug(
    val slug: String,
    val secondaryColour: Colour,
    val lastOccurrenceDate: LocalDate?,
    /** Past slugs this one has borne. */
    val renameHistory: List<String> = emptyList(),
) {
    /**
     * DSL category name for this slug: the slug with its first letter capitalised, followed by
     * `Days` — e.g. `ActiveDays`.
     */
    fun dslCategory(): String {
        // An empty slug gives just `Days`. Letters after the first keep their case.
        val capitalised = if (slug.isNotEmpty()) slug[0].uppercaseChar() + slug.substring(1) else slug
        return "${capitalised}Days"
    }
}
