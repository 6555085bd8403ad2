package com.ralrazo.models

import kotlin.time.Instant

/** A user time zone in effect from [start] (inclusive) until [end] (exclusive; open-ended if null). */
data class UserTimeZonePeriod(
    val id: String,
    val zone: String,
    val start: Instant,
    val end: Instant?,
) {
    /**
     * Half-open, so periods meeting at one instant never both cover it.
     */
    fun covers(instant: Instant): Boolean =
        instant >= start && (end == null || instant < end)
}
