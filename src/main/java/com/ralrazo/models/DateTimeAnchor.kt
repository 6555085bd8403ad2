package com.ralrazo.models

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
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
