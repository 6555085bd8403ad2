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
        // An empty slug is left as it is, so its category is just "Days".
        val capitalised = if (slug.isNotEmpty()) slug[0].uppercaseChar() + slug.substring(1) else slug
        return "${capitalised}Days"
    }
}

/**
 * For example, " Team Sync-Up!" becomes "team_sync_up". Leading underscores are kept, and a result
 * that ends up empty becomes "event".
 */
fun String.toSlug(): String = trim()
    .lowercase()
    .replace(Regex("[\\s_-]+"), "_")
    .replace(Regex("[^a-z0-9_]"), "")
    .trimEnd('_')
    .ifEmpty { "event" }

fun EventSlug.isRecyclable(today: LocalDate, monthsThreshold: Int = 3): Boolean {
    // A slug with no recorded occurrence is never recyclable.
    val last = lastOccurrenceDate ?: return false
    // Only calendar months are counted and days are ignored, so a last occurrence late in January
    // and today early in April give 3.
    val monthsElapsed = (today.year - last.year) * 12 + (today.monthNumber - last.monthNumber)
    return monthsElapsed >= monthsThreshold
}

/**
 * An invalid colour hex throws, while an unparseable date simply becomes null.
 */
fun EventSlugRecord.toDomain(): EventSlug = EventSlug(
    slug = slug,
    secondaryColour = requireNotNull(Colour.fromHex(secondaryColourHex)) {
        "Invalid secondaryColourHex '$secondaryColourHex' for slug '$slug'"
    },
    lastOccurrenceDate = lastOccurrenceDateStr?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
    renameHistory = renameHistoryJson
        .removeSurrounding("[", "]")
        .split(",")
        .map { it.trim().removeSurrounding("\"") }
        .filter { it.isNotBlank() }
)

fun EventSlug.toRecord(): EventSlugRecord = EventSlugRecord(
    slug = slug,
    secondaryColourHex = secondaryColour.hex,
    lastOccurrenceDateStr = lastOccurrenceDate?.toString(),
    renameHistoryJson = renameHistory.joinToString(prefix = "[", postfix = "]", separator = ",") { "\"$it\"" }
)
