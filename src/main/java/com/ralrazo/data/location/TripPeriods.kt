package com.ralrazo.data.location

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

// How many years past the current one trips are looked up for.
private const val YEARS_AHEAD = 2

/**
 * Hold a trip's first and last days to the clock of its place. Trips without a known zone are dropped;
 * the rest come back ordered by start.
 */
fun tripPeriods(trips: List<Trip>, zoneOf: (Trip) -> TimeZone?): List<TripPeriod> = trips
    .distinct()
    .mapNotNull { trip ->
        val zone = zoneOf(trip) ?: return@mapNotNull null
        // The band ends at midnight after the last day, in the place's zone. A trip on May 3 to 5
        // runs from May 3 00:00 to May 6 00:00 there.
        TripPeriod(
            eventId = trip.eventId,
            zone = zone,
            start = trip.days.start.atStartOfDayIn(zone),
            end = trip.days.endInclusive.dayAfter().atStartOfDayIn(zone),
        )
    }
    .sortedBy { it.start }

/**
 * The trips from the year before [today]'s through two years after it, each once.
 */
fun tripsAround(today: LocalDate): List<Trip> = (today.year - 1..today.year + YEARS_AHEAD).flatMap(Whereabouts::tripsIn).distinct()

private fun LocalDate.dayAfter(): LocalDate = plus(1, DateTimeUnit.DAY)
