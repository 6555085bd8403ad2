package com.ralrazo.models

import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.MINUTES_IN_DAY
import com.ralrazo.data_classes.MINUTES_IN_HOUR
import kotlinx.datetime.LocalTime

/**
 * The three raw clock fields behind an event's schedule — `start`, `end`, and
 * `duration` — each of which an event may *inherit* rather than declare.
 */
data class EventHours(
    val start: Inheritable<LocalTime> = Inheritable.Inherit,
    val end: Inheritable<LocalTime> = Inheritable.Inherit,
    val duration: Inheritable<Duration> = Inheritable.Inherit,
) {
    /** How many of the three are declared rather than inherited. */
    val declaredCount: Int get() = listOf(start, end, duration).count { !it.isInherited }


    /**
     * Complete the schedule by substitution: an inherited field is derived from the
     * other two when both are declared. Best-effort: a field whose inputs are absent
     * stays inherited, so it never throws.
     */
    fun resolved(): EventHours {
        // Minutes since midnight, so seconds are dropped. For example, end 10:30 (630) with a
        // 45-minute duration gives start 585, which is 09:45.
        val startMinutes = start.valueOrNull?.minutesOfDay()
        val endMinutes = end.valueOrNull?.minutesOfDay()
        val lengthMinutes = duration.valueOrNull?.toTotalMinutes()
        // Each derived time wraps into the day, so start 23:30 plus 60 minutes gives 1470, which
        // becomes 30, or 00:30.
        return copy(
            start = start.orDerived(if (endMinutes != null && lengthMinutes != null) endMinutes - lengthMinutes else null),
            end = end.orDerived(if (startMinutes != null && lengthMinutes != null) startMinutes + lengthMinutes else null),
            // Duration resolves only when both endpoints are set; otherwise it stays inherited.
            duration = when {
                !duration.isInherited -> duration
                // An end before the start counts as crossing midnight: 23:00 to 01:00 gives 60 −
                // 1380 = −1320, which wraps to 120. Equal endpoints give 0, not a full day.
                startMinutes != null && endMinutes != null -> Inheritable.Set(Duration(minutes = (endMinutes - startMinutes).wrapDay()))
                else -> Inheritable.Inherit
            },
        )
    }

    /** Complete once all three fields are declared after resolution. */
    val isComplete: Boolean get() = resolved().declaredCount == 3
}

/** Keep a declared field; an inherited one takes the derived [minutes], or stays inherited when there are none. */
internal fun Inheritable<LocalTime>.orDerived(minutes: Int?): Inheritable<LocalTime> =
    if (!isInherited) this
    else if (minutes == null) Inheritable.Inherit else Inheritable.Set(minutesToTime(minutes.wrapDay()))

/**
 * Seconds and nanoseconds are discarded.
 */
internal fun LocalTime.minutesOfDay(): Int = hour * MINUTES_IN_HOUR + minute

/**
 * Expects 0 to 1439, which every caller here gets through wrapDay.
 */
private fun minutesToTime(minutes: Int): LocalTime = LocalTime(minutes / MINUTES_IN_HOUR, minutes % MINUTES_IN_HOUR)

/**
 * Wrap into the day. [MINUTES_IN_DAY] is added before the second modulo so that negatives land in
 * range: −90 becomes 1350 (22:30).
 */
internal fun Int.wrapDay(): Int = ((this % MINUTES_IN_DAY) + MINUTES_IN_DAY) % MINUTES_IN_DAY
