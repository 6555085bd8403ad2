// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone

/**
 * What a rule is read against: the event's [time] in [zone], and for rules that need a place, the
 * [place], or where you are on a day ([away]), and the zone on a day ([zoneOn]).
 */
data class RuleClock(
    val time: LocalTime,
    val zone: TimeZone,
    val place: GeoPoint? = null,
    val away: ((LocalDate) -> GeoPoint)? = null,
    val zoneOn: ((LocalDate) -> TimeZone)? = null,
)
