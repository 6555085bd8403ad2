@file:JvmName("DateTimeAnchorKt")

package com.ralrazo.models

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable

/**
 * Where an event sits on the wall clock, kept stable across timezone changes.
 *
 * The event's printed wall-clock ([date] + [userTime], read in [userTimeZone]) IS its identity:
 * saying "8pm" means 8pm on that wall clock. When the user flies NY→Jakarta the displayed
 * "8pm" must not become "8am", so we anchor to the [userTimeZone] clock, not a global UTC instant.
 *
 * If the user explicitly names a different TZ for this event ("3pm Tokyo time", "8pm PT"), we keep
 * that zone ([inputTimeZone]), the zone name as written ([inputTimeZoneSaid]), and [originalUTC] so a
 * later carry re-resolves through the named zone rather than drifting with the device clock. A
 * floating event (nothing named) leaves these null.
 */
@Serializable
data class DateTimeAnchor(
    val date: LocalDate,
    val userTime: LocalTime,
    /** The zone this wall-clock is read in. */
    val userTimeZone: String,
    /** The wall-clock time as the user said it, read in [inputTimeZone]. Null for floating events. */
    val inputTime: LocalTime? = null,
    /**
     * If the user named a zone for this event ("3pm Tokyo time"), this is that zone.
     * Null for floating events.
     */
    val inputTimeZone: String? = null,
    /** The zone name exactly as the user said it. Echo back as the label; never parsed for logic. */
    val inputTimeZoneSaid: String? = null,
    /**
     * The resolved absolute instant of this event. A later carry reads it in the said zone to keep
     * the same day offset from [date]. Null for floating events.
     */
    val originalUTC: Instant? = null,
) {
    /** True when the user explicitly named a zone for this event. */
    val hasOverride: Boolean
        get() = inputTimeZone != null || inputTimeZoneSaid != null || originalUTC != null

    /**
     * A human label for [userTimeZone]: "America/New_York" → "New York", "Europe/Paris" → "Paris".
     * An id without a '/' (a bare abbreviation such as "PST", a GMT offset) is returned as-is.
     * Computed, never stored.
     */
    val userZoneName: String
        get() = if (userTimeZone.contains('/')) {
            // Only the last path segment is kept, so "America/Argentina/Buenos_Aires" becomes
            // "Buenos Aires".
            userTimeZone.substringAfterLast('/').replace('_', ' ')
        } else {
            userTimeZone
        }

    /**
     * The default zone id is read when the call is made, so the anchor stores the device zone of
     * that moment and does not follow later device changes.
     */
    companion object {
        /** A floating anchor — nothing named, read on the wall clock of [zone]. */
        fun floating(date: LocalDate, time: LocalTime, zone: String = TimeZone.currentSystemDefault().id) =
            DateTimeAnchor(date, time, zone)
    }
}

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
    val newWall = LocalDateTime(newDate.plus(daysDelta, DateTimeUnit.DAY), inputTime ?: userTime)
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
