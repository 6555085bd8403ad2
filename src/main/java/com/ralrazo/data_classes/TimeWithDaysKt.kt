package com.ralrazo.data_classes

import kotlinx.datetime.LocalTime

/**
 * Works in whole minutes. 23:30 plus 90m gives 01:00 with offset 1, and 00:30 minus an hour gives
 * 23:30 with offset -1.
 */
fun LocalTime.plusDuration(duration: Duration): TimeWithDays {
    val totalMinutes = this.toTotalMinutes() + duration.toTotalMinutes()
    val wrappedMinutes = totalMinutes.floorMod(MINUTES_IN_DAY) // Wrap around within 24 hours
    val time = LocalTime(wrappedMinutes / MINUTES_IN_HOUR, wrappedMinutes % MINUTES_IN_HOUR)
    val daysOffset = totalMinutes.floorDiv(MINUTES_IN_DAY) // How many days to offset
    return TimeWithDays(time, daysOffset)
}

fun LocalTime.plus(duration: Duration): TimeWithDays = plusDuration(duration)

private fun LocalTime.toTotalMinutes(): Int = this.hour * MINUTES_IN_HOUR + this.minute

/**
 * Lifts a negative remainder into 0 until divisor.
 */
private fun Int.floorMod(divisor: Int): Int {
    val remainder = this % divisor
    return if (remainder >= 0) remainder else remainder + divisor
}
