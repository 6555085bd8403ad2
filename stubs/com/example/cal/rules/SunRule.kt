// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.rules

import com.example.cal.GeoPoint
import com.example.cal.rules.utils.splitTopLevel
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import kotlin.time.Duration.Companion.seconds

/** The `Sunrise` and `Sunset` clauses: the moment the sun rises or sets at a place. */
object SunRule {
    internal val Pattern = Regex("Sunrise|Sunset")

    /** Whether any clause of [dsl] names sunrise or sunset. */
    fun appearsIn(dsl: String): Boolean = dsl.splitTopLevel().any { Pattern.matches(it) }

    /**
     * The wall-clock time in [zone] at which the sun rises ([rising]) or sets on [date] at [place],
     * to the minute; null on a day it does neither.
     */
    internal fun timeOn(date: LocalDate, place: GeoPoint, zone: TimeZone, rising: Boolean): LocalTime? =
        (-1..1).mapNotNull { shift ->
            val day = date.plus(shift, DateTimeUnit.DAY)
            utcMinutes(day, place, rising)?.let { day.atStartOfDayIn(TimeZone.UTC) + (it * 60).seconds }
        }.map { it.toLocalDateTime(zone) }
            .firstOrNull { it.date == date }
            ?.let { LocalTime(it.hour, it.minute) }

    // NOAA's general solar position: minutes after UTC midnight of [day], with the sun's centre
    // 0.833 degrees below the horizon for refraction and its radius.
    private fun utcMinutes(day: LocalDate, place: GeoPoint, rising: Boolean): Double? {
        val rad = PI / 180
        val gamma = 2 * PI / 365 * (day.dayOfYear - 1)
        val eqTime = 229.18 * (0.000075 + 0.001868 * cos(gamma) - 0.032077 * sin(gamma) -
            0.014615 * cos(2 * gamma) - 0.040849 * sin(2 * gamma))
        val decl = 0.006918 - 0.399912 * cos(gamma) + 0.070257 * sin(gamma) - 0.006758 * cos(2 * gamma) +
            0.000907 * sin(2 * gamma) - 0.002697 * cos(3 * gamma) + 0.00148 * sin(3 * gamma)
        val lat = place.lat * rad
        val cosHourAngle = cos(90.833 * rad) / (cos(lat) * cos(decl)) - tan(lat) * tan(decl)
        if (abs(cosHourAngle) > 1) return null
        val hourAngle = acos(cosHourAngle) / rad
        return 720 - 4 * (place.lon + if (rising) hourAngle else -hourAngle) - eqTime
    }
}
