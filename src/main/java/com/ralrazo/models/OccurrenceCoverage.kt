package com.ralrazo.models

import com.ralrazo.data_classes.plusDuration
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

/** Last covered date of an occurrence, from its concrete start and duration. */
internal fun EventInstance.effectiveEndDate(): LocalDate =
    if (event.kind.isDateSpan) {
        // Date spans take their end from the series, so start time and duration are ignored.
        event.spanEndDateFor(occurrenceDate)
    } else {
        // Timed occurrences end on the day that start time plus duration reaches. For example, a
        // daysOffset of 1 means the next day.
        occurrenceDate.plus(time.plusDuration(duration).daysOffset, DateTimeUnit.DAY)
    }

/** Whether an occurrence covers any day in the inclusive range `[start, end]`. */
internal fun EventInstance.intersects(start: LocalDate, end: LocalDate): Boolean =
    occurrenceDate <= end && effectiveEndDate() >= start

// MARK: - Span

/** Day length of a multi-day span. */
internal fun EventSeries.spanLengthDays(): Int =
    spanEndDate?.let { startDate.daysUntil(it).coerceAtLeast(0) } ?: 0

/** Longest [spanLengthDays] in [series], or `0` for an empty collection. */
internal fun longestSpanDays(series: Collection<EventSeries>): Int =
    series.maxOfOrNull { it.spanLengthDays() } ?: 0
