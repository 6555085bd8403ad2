// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateRange

/** Where a rule's references to categories, feeds, events and tags find their dates. */
interface CategoryDateProvider {
    /** The days of a named category, such as `ActiveDays`. */
    fun getDatesForCategory(category: String): List<LocalDate>

    /** The days of one member of a category. */
    fun getDatesForMember(category: String, member: String): List<LocalDate>

    /** The days of a feed. */
    fun getDatesForFeed(feed: String): List<LocalDate>

    /** The day spans of the events an `Event(…)` clause names, over the window. */
    fun getSpansForEvent(event: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDateRange> =
        emptyList()

    /** The day spans of the events a `Tag(…)` clause names, over the window. */
    fun getSpansForTag(tag: String, windowStart: LocalDate, windowEnd: LocalDate): List<LocalDateRange> =
        emptyList()
}
