/*
 * Reads the system clock and converts the instant to a wall-clock date-time in the current default
 * time zone.
 */
package com.ralrazo.helper_extensions

import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object LocalDateTimeHelper {
    fun now(): LocalDateTime =
        Clock.System.now().toLocalDateTime(
            TimeZone.currentSystemDefault()
        )
}
