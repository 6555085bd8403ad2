/*
 * Pairs a clock time with a whole-day offset and totals both as minutes for comparison and
 * conversion. plusDuration builds one from a LocalTime by floor-splitting summed minutes, and
 * toLocalDateTime adds the total to a base datetime through epoch seconds in the system default
 * zone.
 */
package com.ralrazo.data_classes

import com.ralrazo.helper_extensions.LocalDateTimeHelper
import com.ralrazo.models.ZoneSpec

import kotlin.time.Instant

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

data class TimeWithDays(val time: LocalTime, val daysOffset: Int, val zone: ZoneSpec? = null) {
    fun getTotalMinutes() = toMinutes()

    /**
     * 01:30 with daysOffset 1 gives 90 + 1440 = 1530 minutes.
     */
    fun toMinutes(): Int {
        return time.hour * MINUTES_IN_HOUR + time.minute + daysOffset * MINUTES_IN_DAY
    }

    operator fun compareTo(other: TimeWithDays): Int {
        return toMinutes().compareTo(other.toMinutes())
    }

    fun toLocalDateTime(datetime: LocalDateTime): LocalDateTime {
        // Adding elapsed seconds on instants rather than wall-clock fields means a daylight-saving
        // change in between shifts the resulting clock time.
        val datetimeInSeconds = datetime.toInstant(TimeZone.currentSystemDefault()).epochSeconds

        val addedSeconds = toMinutes() * SECONDS_IN_MINUTE
        val newDateTimeInSeconds = datetimeInSeconds + addedSeconds

        return Instant.fromEpochSeconds(newDateTimeInSeconds)
            .toLocalDateTime(TimeZone.currentSystemDefault())
    }

    fun toLocalDateTime(): LocalDateTime {
        return toLocalDateTime(LocalDateTimeHelper.now())
    }
}

fun LocalTime.plusDuration(duration: Duration): TimeWithDays {
    // 23:00 plus 2h sums to 1500 minutes, giving 01:00 with offset 1; 00:30 plus -1h gives 23:30
    // with offset -1.
    val totalMinutes = this.toTotalMinutes() + duration.toTotalMinutes()
    val wrappedMinutes = totalMinutes.floorMod(MINUTES_IN_DAY) // Wrap around within 24 hours
    val time = LocalTime(wrappedMinutes / MINUTES_IN_HOUR, wrappedMinutes % MINUTES_IN_HOUR)
    val daysOffset = totalMinutes.floorDiv(MINUTES_IN_DAY) // How many days to offset
    return TimeWithDays(time, daysOffset)
}

fun LocalTime.plus(duration: Duration): TimeWithDays = plusDuration(duration)

private fun LocalTime.toTotalMinutes(): Int = this.hour * MINUTES_IN_HOUR + this.minute

private fun Int.floorMod(divisor: Int): Int {
    val remainder = this % divisor
    return if (remainder >= 0) remainder else remainder + divisor
}
