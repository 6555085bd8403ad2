package com.ralrazo.models

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

/** Resolves the calendar owner's viewing [TimeZone] on a date. */
fun interface UserTimeZoneAt {
    /**
     * Called per date, so the zone may differ between dates.
     */
    fun zoneAt(date: LocalDate): TimeZone
}
