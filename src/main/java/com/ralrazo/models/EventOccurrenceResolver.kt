package com.ralrazo.models

import kotlinx.datetime.LocalDateTime

/**
 * Resolves an event's soonest instance after a given time, or null when there is none.
 */
interface EventOccurrenceResolver {
    /**
     * A null result means there is no later instance, and callers must handle it.
     */
    fun closestFutureInstance(
        event: EventSeries,
        after: LocalDateTime,
    ): LocalDateTime?
}
