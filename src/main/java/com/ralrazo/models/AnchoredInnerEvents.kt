package com.ralrazo.models

import com.ralrazo.data_classes.MINUTES_IN_DAY
import com.ralrazo.data_classes.MINUTES_IN_HOUR
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.plus

/**
 * Position of an inner event anchored to a host occurrence, or null for [InnerEventAnchor.FixedDate].
 * [hostStart] and [hostEnd] are the host occurrence's dates; timed hosts use [hostTime] and
 * [hostDurationMinutes], with the result clamped to the same day.
 */
fun anchoredPosition(
    inner: EventSeries,
    hostIsDateSpan: Boolean,
    hostStart: LocalDate,
    hostEnd: LocalDate,
    hostTime: LocalTime,
    hostDurationMinutes: Int
): AnchoredPosition? = when (inner.innerAnchor) {
    InnerEventAnchor.FixedDate -> null
    InnerEventAnchor.FromStart -> if (hostIsDateSpan) {
        AnchoredPosition(
            hostStart.plus(inner.innerAnchorOffsetDays, DateTimeUnit.DAY),
            inner.time
        )
    } else {
        AnchoredPosition(
            hostStart,
            hostTime.plusMinutesClamped(inner.innerAnchorOffsetMinutes)
        )
    }
    InnerEventAnchor.FromEnd -> if (hostIsDateSpan) {
        AnchoredPosition(
            hostEnd.plus(-inner.innerAnchorOffsetDays, DateTimeUnit.DAY),
            inner.time
        )
    } else {
        // The host's end time is its start time plus its duration, and the offset counts back from
        // there. For example, 10:00 + 90 − 30 gives 11:00, and the date stays hostStart.
        AnchoredPosition(
            hostStart,
            minutesToTime(
                hostTime.minutesOfDay() + hostDurationMinutes - inner.innerAnchorOffsetMinutes
            )
        )
    }
}

/** The offset in days to store for an inner event shown on [childDate]. */
fun offsetDaysFor(
    anchor: InnerEventAnchor,
    childDate: LocalDate,
    hostStart: LocalDate,
    hostEnd: LocalDate
): Int = when (anchor) {
    InnerEventAnchor.FixedDate -> 0
    InnerEventAnchor.FromStart -> daysUntilCount(hostStart, childDate)
    // This counts back from hostEnd, matching FromEnd's negative plus in anchoredPosition.
    InnerEventAnchor.FromEnd -> daysUntilCount(childDate, hostEnd)
}

/**
 * A child before its reference date stores 0, never a negative offset.
 */
private fun daysUntilCount(from: LocalDate, to: LocalDate): Int =
    (to.toEpochDays() - from.toEpochDays()).toInt().coerceAtLeast(0)

private fun LocalTime.plusMinutesClamped(minutes: Int): LocalTime =
    minutesToTime(minutesOfDay() + minutes)

private fun minutesToTime(totalMinutes: Int): LocalTime {
    // The range 0..1439 keeps results on the same day. −10 becomes 00:00 and 1500 becomes 23:59,
    // never wrapping round.
    val clamped = totalMinutes.coerceIn(0, MINUTES_IN_DAY - 1)
    return LocalTime(hour = clamped / MINUTES_IN_HOUR, minute = clamped % MINUTES_IN_HOUR)
}
