package com.ralrazo.models

import kotlinx.datetime.LocalDate
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.toLocalDateTime

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.time.Instant

/**
 * Estimated sunlight at an instant as a percentage of the sunniest moment of that day.
 *
 * @param latitude observer latitude in degrees; north positive
 * @param longitude observer longitude in degrees; east positive
 */
fun sunlightPercentage(latitude: Double, longitude: Double, instant: Instant, zone: ZoneSpec): Double {
    val (cosZenith, peakCosZenith) = sunPosition(latitude, longitude, instant, zone)
    // A Sun below the horizon, or one that never rises that day, gives 0; this also keeps the exp
    // divisors positive.
    if (cosZenith <= 0.0 || peakCosZenith <= 0.0) return 0.0

    val brightness = 1098 * cosZenith * exp(-0.059 / cosZenith)
    val peak = 1098 * peakCosZenith * exp(-0.059 / peakCosZenith)
    // The 1098 factor cancels in the ratio; at solar noon brightness equals peak, giving 100.
    return (100 * brightness / peak).coerceIn(0.0, 100.0)
}

/**
 * The Sun's elevation above the observer's horizon in degrees, negative when the Sun is below
 * the horizon at night.
 *
 * @param latitude observer latitude in degrees; north positive
 * @param longitude observer longitude in degrees; east positive
 */
fun sunElevationDegrees(latitude: Double, longitude: Double, instant: Instant, zone: ZoneSpec): Double {
    val cosZenith = sunPosition(latitude, longitude, instant, zone).cosZenith
    // Clamped because rounding can push cosZenith just past ±1, where asin returns NaN.
    return asin(cosZenith.coerceIn(-1.0, 1.0)) * 180 / PI
}

/** Returns the Sun's position at [instant] for the observer. */
private fun sunPosition(latitude: Double, longitude: Double, instant: Instant, zone: ZoneSpec): SunPosition {
    val degToRad = PI / 180
    val offset = zone.offsetAt(instant)
    val local = instant.toLocalDateTime(offset.asTimeZone())
    val minuteOfDay = local.hour * 60.0 + local.minute + local.second / 60.0
    // Year angle in radians, measured from noon: 1 January at 12:00 gives 0.
    val dayFraction = (local.dayOfYear - 1 + (minuteOfDay / 60.0 - 12) / 24.0) *
            (2 * PI / lengthOfYear(local.year))

    val declination = 0.006918 - 0.399912 * cos(dayFraction) + 0.070257 * sin(dayFraction) -
            0.006758 * cos(2 * dayFraction) + 0.000907 * sin(2 * dayFraction) -
            0.002697 * cos(3 * dayFraction) + 0.00148 * sin(3 * dayFraction)
    val equationOfTime = 229.18 * (7.5e-05 + 0.001868 * cos(dayFraction) - 0.032077 * sin(dayFraction) -
            0.014615 * cos(2 * dayFraction) - 0.040849 * sin(2 * dayFraction))

    val offsetMinutes = offset.totalSeconds / 60.0
    // 4 minutes per degree of longitude. Negative remainders only shift hourAngle by a full turn,
    // which cos ignores.
    val trueSolarMinute = (minuteOfDay + equationOfTime + 4 * longitude - offsetMinutes) % 1440
    val hourAngle = (trueSolarMinute / 4 - 180) * degToRad
    val latitudeRadians = latitude * degToRad

    val cosZenith = sin(latitudeRadians) * sin(declination) + cos(latitudeRadians) * cos(declination) * cos(hourAngle)
    // At solar noon hourAngle is 0, so cosZenith reduces to cos(latitude - declination).
    val peakCosZenith = cos(latitudeRadians - declination)
    return SunPosition(cosZenith, peakCosZenith)
}

private fun lengthOfYear(year: Int): Int = LocalDate(year, 12, 31).dayOfYear
