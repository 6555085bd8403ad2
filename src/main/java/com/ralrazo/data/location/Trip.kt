package com.ralrazo.data.location

import com.example.cal.GeoPoint
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil

/**
 * One occurrence of a travel event: the place you will be and the days it covers, first to last.
 */
data class Trip(val eventId: String, val place: GeoPoint, val days: ClosedRange<LocalDate>) {
    // Smallest wins when trips overlap.
    val length: Int get() = days.start.daysUntil(days.endInclusive) + 1
}
