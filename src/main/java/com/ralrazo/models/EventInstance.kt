package com.ralrazo.models

import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.Duration
import com.example.cal.RuleOutput
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime

/**
 * A single occurrence of an [EventSeries] on a day, with [at] identifying the
 * recurrence occurrence it came from.
 */
data class EventInstance(
    val event: EventSeries,
    val occurrenceDate: LocalDate,
    val innerEvents: Set<EventInstance> = event.innerEvents.mapTo(hashSetOf()) { EventInstance(it, occurrenceDate) },
    val isCompleted: Boolean = false,
    val owner: EventOwner? = null,
    val isBusy: Boolean = false,
    val isCrossedOut: Boolean = false,
    val tick: LocalTime? = null,
    val historicalTime: LocalTime? = null,
) {
    /** Whether this occurrence is marked done (completed or crossed out). */
    val isStruck: Boolean get() = isCompleted || isCrossedOut

    /** The rule coordinate this instance occurs at. */
    val at: RuleOutput get() = RuleOutput(occurrenceDate, tick)

    /** The key identifying this occurrence. */
    val key: OccurrenceKey get() = OccurrenceKey(event.id, at)

    /** An occurrence with an owner is read-only. */
    val isReadOnly: Boolean get() = owner != null

    // These delegate to the series, so every occurrence shares them. Only time and the date-times
    // depend on this occurrence.
    val id: String get() = event.id
    val title: String get() = event.title
    val qualifier: String? get() = event.qualifier
    val composedName: String get() = event.composedName
    // A recorded historicalTime takes precedence. Otherwise the start comes from the series for
    // this occurrence's rule coordinate, including its tick.
    val time: LocalTime get() = historicalTime ?: event.startOn(at)
    val duration: Duration get() = event.duration
    val allDay: Boolean get() = event.allDay
    val tags: List<EventTag> get() = event.tags
    val location: Location? get() = event.location
    // Pairs the occurrence date with the start time. allDay is not consulted.
    val startDateTime: LocalDateTime get() = LocalDateTime(occurrenceDate, time)
    // The end is always derived from the series duration and never from historicalTime.
    val endDateTime: LocalDateTime get() = event.duration.plus(startDateTime)
}
