package com.ralrazo.data.location

import kotlinx.datetime.TimeZone
import kotlin.time.Instant

/**
 * A trip stamped on an absolute band in the zone of its place. A band ends at the first instant that isn't in it.
 */
data class TripPeriod(val eventId: String, val zone: TimeZone, val start: Instant, val end: Instant)
