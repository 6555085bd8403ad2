@file:JvmName("DateTimeAnchorKt")

package com.ralrazo.models

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Re-time the anchor's wall-clock in its zone, dropping any override (a retime means "8am", and an
 * explicit override zone can't be reconciled with a bare time except as floating).
 */
fun DateTimeAnchor.retimedTo(newTime: LocalTime): DateTimeAnchor =
    if (newTime == userTime) this else DateTimeAnchor.floating(date, newTime, userTimeZone)

/**
 * Move the anchor to a new calendar date, keeping its wall-clock time and zone as-is and dropping
 * any override.
 */
fun DateTimeAnchor.movedTo(newDate: LocalDate): DateTimeAnchor =
    if (newDate == date) this else DateTimeAnchor.floating(newDate, userTime, userTimeZone)

/**
 * Carry the anchor to a new date, checked against [deviceZone].
 *
 * A floating event simply moves. For an override event the said time is re-resolved in the said zone
 * on the new date (keeping the day offset of [DateTimeAnchor.originalUTC]); if that instant reads as
 * [newDate] at [DateTimeAnchor.userTime] in [deviceZone], the override is kept with the new instant.
 * Otherwise the event falls back to a plain floating move.
 */
fun DateTimeAnchor.carriedTo(
    newDate: LocalDate,
    deviceZone: TimeZone = UserTimeZonePeriods.resolver.zoneAt(newDate),
): DateTimeAnchor {
    // The same date returns the anchor unchanged, with any override kept.
    if (newDate == date) return this
    // Built first so that every fallback below returns the same floating move.
    val plain = movedTo(newDate)
    if (!hasOverride) return plain

    // An unknown zone id makes TimeZone.of throw, so that case falls back to the floating move.
    val said = runCatching { TimeZone.of(inputTimeZone ?: userTimeZone) }.getOrNull() ?: return plain
    // How many days the stored instant sits from [date] when read in the said zone.
    val daysDelta = originalUTC?.let { date.daysUntil(it.toLocalDateTime(said).date) } ?: 0
    // For example, if [date] is the 10th and the instant reads as the 11th in the said zone, the
    // delta is 1, so a move to the 20th re-resolves on the 21st.
    val newWall = LocalDateTime(newDate.plus(daysDelta, DateTimeUnit.DAY), (inputTime ?: userTime))
    val newInstant = newWall.toInstant(said)
    val newLocal = newInstant.toLocalDateTime(deviceZone)

    // Keep the override only if it lands exactly on the intended slot on the device.
    return if (newLocal.date == newDate && newLocal.time == userTime) {
        copy(
            date = newDate,
            originalUTC = newInstant
        )
    } else {
        // When the said zone and the device zone have drifted apart, for example across a DST
        // change, the override is dropped and [userTime] stays as it was.
        plain
    }
}
