package com.ralrazo.models

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant

/**
 * Assigning resolver changes the zone for all code reading it afterwards.
 */
object UserTimeZonePeriods {
    /** Defaults to the device time zone. */
    var resolver: UserTimeZoneAt = UserTimeZoneAt { TimeZone.currentSystemDefault() }
}

/**
 * The IANA zone recorded for [instant]'s moment: the latest period whose window
 * covers it, matched by instant rather than by wall-clock read. Periods whose
 * recorded zone no longer resolves are skipped; `null` means no usable zone applies.
 */
fun List<UserTimeZonePeriod>.zoneAt(instant: Instant): TimeZone? =
    sortedByDescending { it.start }
        .firstOrNull { period -> period.covers(instant) && period.zoneOrNull() != null }
        ?.zoneOrNull()

/**
 * The IANA zone on a given [date], resolved at the moment of local noon on that
 * date in each period's own zone — the same "latest period whose window contains
 * the reading instant" rule [zoneAt] applies. Periods whose zone no longer
 * resolves are skipped. `null` when no recorded period covers that day.
 */
fun List<UserTimeZonePeriod>.zoneOn(date: LocalDate): TimeZone? {
    // Newest start first, so where windows overlap the most recently started period wins.
    for (period in sortedByDescending { it.start }) {
        // A zone is needed to turn the date into an instant, so unresolvable periods are dropped
        // before conversion.
        val zone = period.zoneOrNull() ?: continue
        // Each period reads noon in its own zone. For example, noon in a UTC+2 zone is 10:00 UTC.
        if (period.covers(date.atTime(12, 0).toInstant(zone))) return zone
    }
    // Also reached for an empty list.
    return null
}

/** This period's recorded zone, or `null` when it no longer resolves in IANA data. */
private fun UserTimeZonePeriod.zoneOrNull(): TimeZone? =
    runCatching { TimeZone.of(zone) }.getOrNull()
