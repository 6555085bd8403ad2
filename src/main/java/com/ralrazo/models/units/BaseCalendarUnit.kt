package com.ralrazo.models.units

import com.example.cal.enums.TimeUnit

import kotlinx.datetime.LocalDate

/**
 * Represents a unit of time in the calendar system.
 *
 * [BaseCalendarUnit] is an interface that defines the basic operations and comparison methods for
 * various time units such as Week, Month, and Year.
 *
 * It provides methods to navigate between time units and retrieve the first and last days of each unit.
 *
 * @property timeUnit Retrieves the [TimeUnit] of the calendar unit.
 * @see TimeUnit
 */
interface BaseCalendarUnit {
    /**
     * Implementations throw IllegalArgumentException when the other unit is a different kind. A
     * negative, zero or positive result orders the two units.
     */
    operator fun compareTo(other: BaseCalendarUnit): Int
    fun next(): BaseCalendarUnit
    fun previous(): BaseCalendarUnit
    fun firstDay(): LocalDate
    fun lastDay(): LocalDate
    val timeUnit: TimeUnit
}
