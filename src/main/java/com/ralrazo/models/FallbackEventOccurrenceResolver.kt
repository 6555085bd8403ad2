/*
 * Finds an event series' next occurrence after a given moment without a calendar backend. A blank
 * rule leaves only the start date as a candidate. Otherwise rule expansions are scanned window by
 * window, each window starting the day after the last ended, until an occurrence qualifies or the
 * end date or window limit is hit.
 */
package com.ralrazo.models

import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.example.cal.RuleOutput
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * Calendar-less fallback: finds the next occurrence by expanding the rule in
 * one-year windows, starting from the later of the start date and the
 * target day, for at most 100 windows.
 */
object FallbackEventOccurrenceResolver : EventOccurrenceResolver {

    override fun closestFutureInstance(event: EventSeries, after: LocalDateTime): LocalDateTime? {
        val end = event.endDate
        // A target day past the end date can have no later occurrence.
        if (end != null && after.date > end) return null
        if (event.dslRule.isBlank()) {
            val candidate = event.startDate
                .takeIf { event.isOccurrenceAfter(it, after) && event.isWithinEndDate(it) }
            return candidate?.let { event.occurrenceAt(it) }
        }
        var cursor = maxOf(event.startDate, after.date)
        repeat(MAX_FALLBACK_SEARCH_WINDOWS) {
            // Each window ends a day before the same date a year on, clipped to the end date;
            // cursor 2024-03-01 gives 2025-02-28.
            val windowEnd = end?.let { minOf(it, cursor.plus(DatePeriod(years = 1)).minus(DatePeriod(days = 1))) }
                ?: cursor.plus(DatePeriod(years = 1)).minus(DatePeriod(days = 1))
            val next = CoreRuleOccurrenceExpander.expandOccurrences(event, cursor, windowEnd)
                .firstOrNull { event.isOccurrenceAfter(it, after) && event.isWithinEndDate(it.date) }
            if (next != null) return event.occurrenceAt(next)
            // A window reaching the end date leaves nothing later to search.
            if (end != null && windowEnd >= end) return null
            cursor = windowEnd.plus(DatePeriod(days = 1))
        }
        return null
    }
}
